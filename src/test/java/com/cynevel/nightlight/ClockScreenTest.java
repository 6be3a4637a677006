package com.cynevel.nightlight;

import static com.cynevel.nightlight.AppHost.*;
import static com.cynevel.nightlight.btsmart.StandInLight.frame;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.cynevel.nightlight.btsmart.StandInLight;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The light's state on the clock screen, alarms and sleep training. */
@RunWith(RobolectricTestRunner.class)
public class ClockScreenTest {

    private MainActivity main;

    /**
     * The host is prepared before launch, so the app starts with Bluetooth and location on,
     * permissions granted and the service bindable.
     */
    @Before
    public void setUp() {
        prepare();
        main = launch();
    }

    private static boolean checked(android.app.Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /** Picks the value at index in the open options picker, as scrolling to it and OK do. */
    private static void pickOption(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        int old = picker.getValue();
        picker.setValue(index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pickTime(int hour, int minute) {
        // updateTime moves the dialog's pickers; OK then hands the hour and minute to the screen's
        // OnTimeSetListener.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * On connect the screen asks the light for 0x01, 0x06, 0x05 and 0x0a in that order. A 12-hour
     * light shows AM/PM times, and its single training entry hides the second training row. On the
     * setting tab, time format 12 selects index 1, temperature unit 1 selects index 1 and light
     * type 2 selects index 2, while voice 0 leaves voice control off.
     */
    @Test
    public void readsAndShowsTheLightsState() {
        ClockActivity clock = pick(main, 0);
        StandInLight light = light(0);
        light.timeFormat = 12;
        light.temperatureUnit = 1;
        light.lightType = 2;
        light.voice = 0;
        connect(light);
        // commands reads byte 3 of each frame, so this checks only the order of the requests.
        assertEquals(Arrays.asList(0x01, 0x06, 0x05, 0x0a), commands(light));
        assertArrayEquals(frame(0x06), light.received.get(1));
        assertArrayEquals(frame(0x05), light.received.get(2));
        assertArrayEquals(frame(0x0a), light.received.get(3));
        assertEquals("07:00 AM", text(clock, R.id.tv_time));
        assertEquals("Repeat: Workdays", text(clock, R.id.tv_repeat));
        assertEquals("Ring: Ring 1", text(clock, R.id.tv_ring));
        assertTrue(checked(clock, R.id.switch_onoff));
        assertEquals("07:30 PM", text(clock, R.id.tv_time1));
        assertEquals("Repeat: Every day", text(clock, R.id.tv_repeat1));
        assertFalse(checked(clock, R.id.switch_onoff1));
        assertEquals("Sleep training 08:00 PM", text(clock, R.id.tv_time_train));
        assertEquals(View.GONE, clock.findViewById(R.id.rl_train1).getVisibility());

        ((TabHost) clock.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
        assertTrue(selected(clock, R.id.segment_timeformat, 1));
        assertTrue(selected(clock, R.id.segment_display, 0));
        assertTrue(selected(clock, R.id.segment_temperture, 1));
        assertTrue(selected(clock, R.id.segment_lighttype, 2));
        assertEquals("30 min", text(clock, R.id.tv_time_label));
        assertFalse(checked(clock, R.id.switch_voicecontrol));
    }

    /**
     * The product at position 4 is never sent 0x0a.
     */
    @Test
    public void lightsWithoutTrainingAreNotAskedForIt() {
        pick(main, 4);
        StandInLight light = connect(4);
        assertEquals(Arrays.asList(0x01, 0x06, 0x05), commands(light));
    }

    /**
     * With its second alarm removed, the light at position 1 shows one alarm row in 24-hour form,
     * plus the add button.
     */
    @Test
    public void oneAlarmShowsOneRowAndTheAddButton() {
        ClockActivity clock = pick(main, 1);
        StandInLight light = light(1);
        light.alarms.remove(1);
        connect(light);
        assertEquals("07:00", text(clock, R.id.tv_time));
        assertEquals(View.VISIBLE, clock.findViewById(R.id.rl_group).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.rl_group1).getVisibility());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.iv_add).getVisibility());
    }

    /**
     * Turning alarm 2 on sends its frame with on/off set to 1. The light stores that state at
     * index 5 of its alarm record, and the switch stays checked.
     */
    @Test
    public void switchingAnAlarmSendsItWithTheNewState() {
        ClockActivity clock = pick(main, 0);
        StandInLight light = connect(0);
        ((CompoundButton) clock.findViewById(R.id.switch_onoff1)).performClick();
        settle();
        // Read against the edit test below, the fields after 0x02 are order, repeat, hour, minute,
        // ring, on/off and volume. Here that is alarm 2 at 19:30 with ring 2, on and volume 2.
        assertArrayEquals(frame(0x02, 2, 3, 19, 30, 2, 1, 2), last(light));
        assertEquals(1, light.alarms.get(1)[5]);
        assertTrue(checked(clock, R.id.switch_onoff1));
    }

    /**
     * Alarm 1 is edited to 06:45, repeat option 2 ("Every day"), ring option 4 (shown as "Ring 5")
     * and volume progress 4 (shown as "Volume 5"), with its switch turned off. The saved frame
     * carries 6, 45, ring 5, off 0 and volume 5. The editor then closes, and the clock screen
     * shows the new time.
     */
    @Test
    public void editingAnAlarmSendsTheEditedFields() {
        ClockActivity clock = pick(main, 0);
        StandInLight light = connect(0);
        clock.findViewById(R.id.rl_group).performClick();
        EditAlarmActivity edit = next(clock, EditAlarmActivity.class);
        assertEquals("Alarm 1", text(edit, R.id.tv_section1));
        assertEquals("07:00", text(edit, R.id.tv_time));

        edit.findViewById(R.id.rl_time).performClick();
        pickTime(6, 45);
        assertEquals("06:45", text(edit, R.id.tv_time));
        edit.findViewById(R.id.rl_repeat).performClick();
        pickOption(2);
        assertEquals("Every day", text(edit, R.id.tv_repeat));
        // Opening the ring picker starts one sample, and scrolling to option 4 starts a second.
        // Both players must have ended once the choice is made.
        java.util.List<ShadowMediaPlayer> samples = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> samples.add(shadow));
        edit.findViewById(R.id.rl_ring).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, samples.get(0).getState());
        pickOption(4);
        assertEquals("Ring 5", text(edit, R.id.tv_ring));
        assertEquals(2, samples.size());
        for (ShadowMediaPlayer sample : samples) {
            assertEquals(ShadowMediaPlayer.State.END, sample.getState());
        }
        ((SeekBar) edit.findViewById(R.id.seekbar_volume)).setProgress(4);
        assertEquals("Volume 5", text(edit, R.id.tv_level_lable));
        ((CompoundButton) edit.findViewById(R.id.switch_onoff)).performClick();

        edit.findViewById(R.id.bt_save).performClick();
        settle();
        assertArrayEquals(frame(0x02, 1, 3, 6, 45, 5, 0, 5), last(light));
        assertTrue(edit.isFinishing());
        assertEquals("06:45", text(clock, R.id.tv_time));
    }

    /**
     * A new alarm on the light at position 2 saves as order 1 at 07:00, switched on. Back then
     * closes the editor.
     */
    @Test
    public void addingAnAlarmStartsFromSevenOClock() {
        ClockActivity clock = pick(main, 2);
        StandInLight light = connect(2);
        clock.findViewById(R.id.iv_add).performClick();
        EditAlarmActivity edit = next(clock, EditAlarmActivity.class);
        edit.findViewById(R.id.bt_save).performClick();
        assertArrayEquals(frame(0x02, 1, 1, 7, 0, 1, 1, 3), last(light));
        edit.findViewById(R.id.top_left_value).performClick();
        assertTrue(edit.isFinishing());
    }

    /**
     * Product 3 previews on the light itself. Ring segment 2 sends 0x11 with alarm order 1 and
     * value 3, and the next-song button sends value 7. Releasing the volume bar at progress 1
     * sends 0x12 with level 2. Leaving by the title's back button or by system back sends 0x11
     * with value 0 for that alarm's order, 1 or 2.
     */
    @Test
    public void naughtyRabbitPreviewsRingsTfSongsAndVolumeOnTheLight() {
        ClockActivity clock = pick(main, 3);
        StandInLight light = connect(3);
        clock.findViewById(R.id.rl_group).performClick();
        EditAlarmActivity edit = next(clock, EditAlarmActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_ring_naught).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.rl_ring).getVisibility());

        tapSegment(edit, R.id.segment_ring, 2);
        assertArrayEquals(frame(0x11, 1, 3), last(light));
        edit.findViewById(R.id.bt_nextsong).performClick();
        settle();
        assertArrayEquals(frame(0x11, 1, 7), last(light));
        SeekBar volume = edit.findViewById(R.id.seekbar_volume);
        volume.setProgress(1);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertArrayEquals(frame(0x12, 1, 2), last(light));
        assertEquals(2, light.previewLevel);

        edit.findViewById(R.id.top_left_value).performClick();
        assertArrayEquals(frame(0x11, 1, 0), last(light));
        assertTrue(edit.isFinishing());

        clock.findViewById(R.id.rl_group1).performClick();
        EditAlarmActivity second = next(clock, EditAlarmActivity.class);
        tapSegment(second, R.id.segment_ring, 3);
        second.onBackPressed();
        assertArrayEquals(frame(0x11, 2, 0), last(light));
        assertTrue(second.isFinishing());
    }

    /**
     * With no TF card, alarm 2's ring 6 reads "TF" and next song is disabled. Tapping segment 5
     * only shows a toast, so saving keeps ring 1 in the frame.
     */
    @Test
    public void naughtyRabbitWithoutTfCardKeepsTheRing() {
        ClockActivity clock = pick(main, 3);
        StandInLight light = light(3);
        light.tfCard = 0;
        light.alarms.get(1)[4] = 6;
        connect(light);
        assertEquals("Ring: TF", text(clock, R.id.tv_ring1));
        clock.findViewById(R.id.rl_group).performClick();
        EditAlarmActivity edit = next(clock, EditAlarmActivity.class);
        assertFalse(edit.findViewById(R.id.bt_nextsong).isEnabled());
        tapSegment(edit, R.id.segment_ring, 5);
        assertEquals("Please insert a TF card", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.bt_save).performClick();
        assertArrayEquals(frame(0x02, 1, 1, 7, 0, 1, 1, 3), last(light));
    }

    /**
     * With one training entry the frames carry no order byte. Switching the entry off sends 20:00
     * with 0. Editing it to 19:15 with the switch turned back on sends 19, 15, 1 and updates the
     * clock screen.
     */
    @Test
    public void sleepTrainingSwitchAndEditSendTheShortFrame() {
        ClockActivity clock = pick(main, 0);
        StandInLight light = connect(0);
        ((CompoundButton) clock.findViewById(R.id.switch_onoff_train)).performClick();
        settle();
        assertArrayEquals(frame(0x0a, 20, 0, 0), last(light));
        assertEquals(0, light.training.get(0)[3]);

        clock.findViewById(R.id.rl_train).performClick();
        TrainActivity train = next(clock, TrainActivity.class);
        train.findViewById(R.id.tv_time).performClick();
        pickTime(19, 15);
        ((CompoundButton) train.findViewById(R.id.switch_onoff)).performClick();
        train.findViewById(R.id.bt_save).performClick();
        settle();
        assertArrayEquals(frame(0x0a, 19, 15, 1), last(light));
        assertTrue(train.isFinishing());
        assertEquals("Sleep training 19:15", text(clock, R.id.tv_time_train));
    }

    /**
     * The light at position 2 has two training entries, so each frame carries the entry's order.
     * Saving the second entry at 22:05, off, sends 2, and the first entry's switch sends 1.
     */
    @Test
    public void dragonsSecondTrainingEntryIsSentWithItsOrder() {
        ClockActivity clock = pick(main, 2);
        StandInLight light = connect(2);
        assertEquals("Sleep training 21:30", text(clock, R.id.tv_time_train1));
        clock.findViewById(R.id.rl_train1).performClick();
        TrainActivity train = next(clock, TrainActivity.class);
        train.findViewById(R.id.tv_time).performClick();
        pickTime(22, 5);
        train.findViewById(R.id.bt_save).performClick();
        settle();
        assertArrayEquals(frame(0x0a, 2, 22, 5, 0), last(light));
        ((CompoundButton) clock.findViewById(R.id.switch_onoff_train)).performClick();
        settle();
        assertArrayEquals(frame(0x0a, 1, 20, 0, 0), last(light));
    }
}
