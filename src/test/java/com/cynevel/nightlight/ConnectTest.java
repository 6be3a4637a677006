/*
 * Drives the clock screen for grid position 2 through its Bluetooth life under Robolectric:
 * scanning, connecting and syncing time, ignoring a light with another name, recovering after the
 * user first declines to turn Bluetooth on, and rescanning after the light drops. setUp returns an
 * activity controller that is not yet set up, so each test starts the lifecycle itself, sometimes
 * after changing the adapter's shadow. Scans are counted from the shadow LE scanner, and the
 * connection is read from the application's bleHelper.
 */
package com.cynevel.nightlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynevel.nightlight.btsmart.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Finding and connecting the light, and losing it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private ActivityController<ClockActivity> screen;
    private ClockActivity clock;

    @Before
    public void setUp() {
        AppHost.prepare();
        // Position 2 is picked, but the controller is not yet set up, so a test can change the
        // Bluetooth shadow before the screen first starts.
        screen = AppHost.picked(AppHost.launch(), 2);
    }

    private String status() {
        return ((TextView) clock.findViewById(R.id.tv_status)).getText().toString();
    }

    private int scans() {
        // Counts live scans as the callbacks registered on the shadow LE scanner: 1 while
        // searching, 0 once the scan has stopped.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size();
    }

    @Test
    public void findsTheLightByNameConnectsAndSyncsTime() {
        clock = screen.setup().get();
        assertEquals("Connecting…", status());
        assertEquals(1, scans());
        StandInLight light = AppHost.connect(2);
        assertEquals(0, scans());
        assertTrue(NightLightApplication.getApplication().bleHelper.isConnected());
        assertEquals(View.GONE, clock.findViewById(R.id.ll_connecting).getVisibility());
        // The first frame the light received is expected to be the time sync, with 0x01 at index
        // 3, and the light's clock then starts with the current year.
        byte[] sync = light.received.get(0);
        assertEquals(0x01, sync[3]);
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), light.clock[0]);
    }

    @Test
    public void aLightWithAnotherNameIsNotConnected() {
        clock = screen.setup().get();
        // This name differs from the one the picked product looks for, so the single scan keeps
        // running and nothing connects.
        new StandInLight("WX-09", "A4:C1:38:00:00:09").advertise();
        AppHost.settle();
        assertEquals(1, scans());
        assertFalse(NightLightApplication.getApplication().bleHelper.isConnected());
    }

    @Test
    public void afterBluetoothWasDeclinedTheLightIsFoundOnceItIsOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off and background BLE scanning unavailable, starting the screen must ask
        // the user to enable Bluetooth instead of scanning.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        clock = screen.setup().get();
        Intent ask = shadowOf(clock).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(clock).receiveResult(ask, Activity.RESULT_CANCELED, null);
        shadowOf(adapter).setEnabled(true);
        // Pausing and resuming lets the screen check the adapter again, now enabled, and start its
        // one scan.
        screen.pause().resume();
        assertEquals(1, scans());
        AppHost.connect(2);
        assertTrue(NightLightApplication.getApplication().bleHelper.isConnected());
    }

    @Test
    public void losingTheLightShowsUnconnectedAndScansAgain() {
        clock = screen.setup().get();
        StandInLight light = AppHost.connect(2);
        // Dropping the light should bring back the connecting panel, the Unconnected status and a
        // fresh scan; advertising again reconnects and hides the panel.
        light.drop();
        AppHost.settle();
        assertEquals("Unconnected", status());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.ll_connecting).getVisibility());
        assertFalse(NightLightApplication.getApplication().bleHelper.isConnected());
        assertEquals(1, scans());
        light.advertise();
        AppHost.settle();
        assertEquals(View.GONE, clock.findViewById(R.id.ll_connecting).getVisibility());
    }
}
