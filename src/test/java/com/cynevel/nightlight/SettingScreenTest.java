/*
 * Exercises the setting tab of a clock screen against a connected StandInLight: each control is
 * driven as a user would drive it, then the test checks the last frame the light received and the
 * state the light kept. The settings helpers open the product at a grid position, connect either a
 * fresh light for that position or one the test preset, keep the clock tab's time view and switch
 * to tab 1. Frames are built with StandInLight.frame, so a test names only the command and its
 * data bytes.
 */
package com.cynevel.nightlight;

import static com.cynevel.nightlight.AppHost.*;
import static com.cynevel.nightlight.btsmart.StandInLight.frame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.cynevel.nightlight.btsmart.StandInLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, night light, countdown and white noise on the setting screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    private ClockActivity clock;
    /**
     * The clock tab's time text, kept so a test can check that the time format setting redraws it
     * while the setting tab is showing.
     */
    private TextView clockTime;

    @Before
    public void setUp() {
        prepare();
    }

    /** Opens the product's clock screen, connects its light and turns to the setting tab. */
    private StandInLight settings(StandInLight light, int position) {
        clock = pick(launch(), position);
        connect(light);
        clockTime = clock.findViewById(R.id.tv_time);
        ((TabHost) clock.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        return light;
    }

    private StandInLight settings(int position) {
        return settings(light(position), position);
    }

    /** A person's drag of the bar's thumb from its start to that fraction of its length. */
    private static void drag(SeekBar bar, float fraction) {
        // Touches run along the bar's vertical middle; x goes from the track's left edge to that
        // fraction of the track, e.g. width 200, paddings 10 and 10, fraction 0.5 gives x from 10
        // to 100.
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft();
        float to = from + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // Down, move and up 10 ms apart form one drag, and settle then lets the resulting write
        // reach the light.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    @Test
    public void changedSettingsAreSentAndTheTimeFormatRedrawsTheClock() {
        StandInLight light = settings(1);
        assertEquals("07:00", clockTime.getText().toString());
        tapSegment(clock, R.id.segment_timeformat, 1);
        // The settings frame carries all four choices, so each later tap resends the earlier ones
        // and only the changed field differs from the previous frame.
        assertArrayEquals(frame(0x03, 12, 0, 0, 1), last(light));
        assertEquals("07:00 AM", clockTime.getText().toString());
        tapSegment(clock, R.id.segment_display, 1);
        assertArrayEquals(frame(0x03, 12, 1, 0, 1), last(light));
        tapSegment(clock, R.id.segment_temperture, 1);
        assertArrayEquals(frame(0x03, 12, 1, 1, 1), last(light));
        tapSegment(clock, R.id.segment_broadcase, 2);
        assertArrayEquals(frame(0x03, 12, 1, 1, 2), last(light));
        ((CompoundButton) clock.findViewById(R.id.switch_voicecontrol)).performClick();
        settle();
        assertArrayEquals(frame(0x03, 12, 1, 1, 0), last(light));
        assertEquals(12, light.timeFormat);
        assertEquals(0, light.voice);
        assertTrue(selected(clock, R.id.segment_timeformat, 1));
    }

    @Test
    public void robotHidesTheUnitAndOffersTimeAndDate() {
        settings(5);
        assertEquals(View.GONE, clock.findViewById(R.id.rl_temperature_unit).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.layout_light).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.ll_whitenoise).getVisibility());
        assertTrue(AppHost.screenText(clock.findViewById(R.id.segment_display)).contains("Time and date"));
        // A reply whose duration of the hidden night light is 0 still updates the settings.
        clock.didReceiveBleData(frame(0x06, 12, 0, 0, 0, 0, 1));
        assertTrue(selected(clock, R.id.segment_timeformat, 1));
    }

    @Test
    public void nightLightTypeAndDurationAreSent() {
        StandInLight light = settings(2);
        SeekBar duration = clock.findViewById(R.id.seekbar_duration);
        assertTrue(duration.isEnabled());
        tapSegment(clock, R.id.segment_lighttype, 2);
        // Choosing type 2 sends 45 as its duration and also moves the bar to 45.
        assertArrayEquals(frame(0x08, 2, 45), last(light));
        assertEquals(45, duration.getProgress());
        drag(duration, 0.5f);
        // Where the drag lands depends on the bar's layout, so the expected frame uses whatever
        // progress the bar ended at.
        assertArrayEquals(frame(0x08, 2, duration.getProgress()), last(light));
        assertEquals(duration.getProgress(), light.lightTime);
        assertEquals(String.format("%d min", duration.getProgress()), text(clock, R.id.tv_time_label));

        tapSegment(clock, R.id.segment_lighttype, 0);
        // Type 0 still sends a duration of 45 but disables the bar.
        assertArrayEquals(frame(0x08, 0, 45), last(light));
        assertFalse(duration.isEnabled());
        assertEquals(0, light.lightType);
    }

    @Test
    public void countdownIsFetchedStartedAndEnded() {
        StandInLight light = settings(0);
        // Opening the tab must already have sent command 0x07 to the light.
        assertTrue(commands(light).contains(0x07));
        assertEquals("30 min", text(clock, R.id.tv_ticker_duration));
        assertTrue(selected(clock, R.id.segment_tickerdown, 0));
        assertFalse(clock.findViewById(R.id.bt_end).isEnabled());

        clock.findViewById(R.id.rl_ticker).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker minutes = find(picker.getWindow().getDecorView(), NumberPicker.class);
        // The picker sits one below the minutes shown, 29 for 30 min, so setting 14 gives 15 min.
        assertEquals(29, minutes.getValue());
        minutes.setValue(14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("15 min", text(clock, R.id.tv_ticker_duration));

        clock.findViewById(R.id.bt_start).performClick();
        settle();
        assertArrayEquals(frame(0x04, 15), last(light));
        // 15 minutes reach the light as 15 × 60 = 900 seconds.
        assertEquals(15 * 60, light.countdownSeconds);
        assertTrue(clock.findViewById(R.id.bt_end).isEnabled());

        clock.findViewById(R.id.bt_end).performClick();
        settle();
        // Ending sends 0 and puts the label back to the 30 min default.
        assertArrayEquals(frame(0x04, 0), last(light));
        assertEquals("30 min", text(clock, R.id.tv_ticker_duration));
        assertFalse(clock.findViewById(R.id.bt_end).isEnabled());
    }

    @Test
    public void whiteNoiseSoundSongsAndVolumeAreSent() {
        StandInLight light = light(3);
        // Presetting the light before connecting checks that the screen takes its white noise
        // selection from the light.
        light.noiseIndex = 2;
        settings(light, 3);
        assertTrue(selected(clock, R.id.segment_whitenoise, 2));
        assertEquals(2, ((SeekBar) clock.findViewById(R.id.seekbar_volume)).getProgress());

        tapSegment(clock, R.id.segment_whitenoise, 1);
        assertArrayEquals(frame(0x0e, 1), last(light));
        assertEquals(1, light.noiseIndex);
        clock.findViewById(R.id.bt_nextsong).performClick();
        settle();
        // After next song the frame carries 5 while segment 4 becomes the selected one.
        assertArrayEquals(frame(0x0e, 5), last(light));
        assertTrue(selected(clock, R.id.segment_whitenoise, 4));
        clock.findViewById(R.id.bt_prewsong).performClick();
        settle();
        assertArrayEquals(frame(0x0e, 4), last(light));

        SeekBar volume = clock.findViewById(R.id.seekbar_volume);
        drag(volume, 0.25f);
        // The volume is sent one above the bar's progress, and the light stores that value.
        assertArrayEquals(frame(0x10, volume.getProgress() + 1), last(light));
        assertEquals(volume.getProgress() + 1, light.volume);
    }

    @Test
    public void whiteNoiseTfWithoutACardShowsAToast() {
        StandInLight light = light(3);
        light.tfCard = 0;
        settings(light, 3);
        // With no card, song stepping is disabled from the start.
        assertFalse(clock.findViewById(R.id.bt_nextsong).isEnabled());
        int sent = light.received.size();
        tapSegment(clock, R.id.segment_whitenoise, 4);
        assertEquals("Please insert a TF card", ShadowToast.getTextOfLatestToast());
        // Only a toast answers the tap: the light's received count must not change.
        assertEquals(sent, light.received.size());
    }
}
