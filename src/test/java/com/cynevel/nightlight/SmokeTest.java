package com.cynevel.nightlight;

import static org.junit.Assert.*;

import android.widget.GridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        GridView g = a.findViewById(R.id.gridview);
        assertEquals(6, g.getAdapter().getCount());
    }
}
