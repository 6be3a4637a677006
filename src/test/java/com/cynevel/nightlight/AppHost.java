package com.cynevel.nightlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cynevel.nightlight.btsmart.BtSmartService;
import com.cynevel.nightlight.btsmart.StandInLight;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, which Android plays on a phone: Bluetooth and location on, the permissions
 * granted, BtSmartService bound as Android binds it, the ring samples known to the media player,
 * and each activity that the app starts brought up.
 */
final class AppHost {

    static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BtSmartService service = Robolectric.setupService(BtSmartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BtSmartService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the product at position in the launcher's grid and brings up the screen it starts. */
    static ClockActivity pick(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        return Robolectric.buildActivity(ClockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The light of that product advertises; the clock screen finds it and they talk until done. */
    static StandInLight connect(int position) {
        StandInLight light = new StandInLight("WX-0" + (position + 2), "A4:C1:38:00:00:0" + position);
        light.advertise();
        settle();
        return light;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Brings up the activity that from started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts on the screen that a person sees, one a line. */
    static String screenText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
