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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, which Android plays on a phone: Bluetooth and location on, the permissions
 * granted, BtSmartService bound as Android binds it, the ring samples known to the media player,
 * and each activity that the app starts brought up.
 */
final class AppHost {

    static BtSmartService service;

    static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        service = Robolectric.setupService(BtSmartService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BtSmartService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the product at position in the launcher's grid and brings up the screen it starts. */
    static ClockActivity pick(MainActivity main, int position) {
        return picked(main, position).setup().get();
    }

    /** Taps the product at position and returns the screen it starts, not yet brought up. */
    static ActivityController<ClockActivity> picked(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridview);
        grid.performItemClick(null, position, position);
        return Robolectric.buildActivity(ClockActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The stand-in for the light of the product at that position. */
    static StandInLight light(int position) {
        return new StandInLight("WX-0" + (position + 2), "A4:C1:38:00:00:0" + position);
    }

    /** The light of that product advertises; the clock screen finds it and they talk until done. */
    static StandInLight connect(int position) {
        return connect(light(position));
    }

    static StandInLight connect(StandInLight light) {
        light.advertise();
        settle();
        return light;
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether segment index of a SegmentView is the selected one. */
    static boolean selected(Activity activity, int segmentId, int index) {
        return ((ViewGroup) activity.findViewById(segmentId)).getChildAt(index).isSelected();
    }

    /** Taps segment index of a SegmentView. */
    static void tapSegment(Activity activity, int segmentId, int index) {
        ((ViewGroup) activity.findViewById(segmentId)).getChildAt(index).performClick();
        settle();
    }

    /** Commands of the frames the light received, in order. */
    static java.util.List<Integer> commands(StandInLight light) {
        java.util.List<Integer> commands = new java.util.ArrayList<>();
        for (byte[] frame : light.received) {
            commands.add((int) frame[3]);
        }
        return commands;
    }

    /** The last frame the light received. */
    static byte[] last(StandInLight light) {
        return light.received.get(light.received.size() - 1);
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
