package com.cynevel.nightlight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.cynevel.nightlight.btsmart.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    @Test
    public void connectsToTheLightAndSyncsTime() {
        ClockActivity clock = AppHost.pick(AppHost.launch(), 2);
        assertEquals("Connecting…", ((TextView) clock.findViewById(R.id.tv_status)).getText().toString());
        StandInLight light = AppHost.connect(2);
        assertEquals(View.GONE, clock.findViewById(R.id.ll_connecting).getVisibility());
        assertEquals(0x01, light.received.get(0)[3]);
        System.out.println(AppHost.screenText(clock.getWindow().getDecorView()));
    }
}
