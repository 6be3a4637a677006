/*
 * Edits one sleep-training entry passed in the "data" bundle. onCreate reads the entry, its index,
 * the single-entry flag and the clock format, then shows the time and the switch. The time picker
 * changes the entry's hour and minute in place, and showTime redraws them. Save builds the frame
 * from that time and the switch's current state, gives it to the app's BLE helper, then closes.
 * Back closes without sending.
 */
package com.cynevel.nightlight;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.cynevel.nightlight.model.TrainData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Edits one sleep-training entry handed on by BaseClockFragment: its time and on/off. Save sends
 * the training frame 0x0a the way BaseClockFragment.updateTrain writes it: 8 bytes while only one
 * entry exists, otherwise 9 with the entry's order (index + 1).
 */
public class TrainActivity extends AppCompatActivity {

    private TrainData trainData;
    private int index;
    private boolean onlyOne;
    private boolean is24HourFormat;
    private TextView tv_time;
    private Switch switch_onoff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train);
        Bundle bundle = getIntent().getBundleExtra("data");
        trainData = (TrainData) bundle.getSerializable("trainData");
        index = bundle.getInt("index", 0);
        // When true, the frame leaves out the order byte.
        onlyOne = getIntent().getBooleanExtra("onlyone", false);
        is24HourFormat = getIntent().getBooleanExtra("is24Hour", false);

        ((TextView) findViewById(R.id.module_title)).setText(R.string.sleeptraining);
        tv_time = findViewById(R.id.tv_time);
        switch_onoff = findViewById(R.id.switch_onoff);
        switch_onoff.setChecked(trainData.onOff == 1);
        showTime();
        findViewById(R.id.top_left_value).setOnClickListener(listener);
        tv_time.setOnClickListener(listener);
        findViewById(R.id.bt_save).setOnClickListener(listener);
    }

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_left_value) {
                finish();
            } else if (v.getId() == R.id.tv_time) {
                new TimePickerDialog(TrainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        trainData.hour = hourOfDay;
                        trainData.minute = minute;
                        showTime();
                    }
                }, trainData.hour, trainData.minute, is24HourFormat).show();
            } else if (v.getId() == R.id.bt_save) {
                saveTrain();
                finish();
            }
        }
    };

    /**
     * Builds zero-padded 24-hour text first. For 12-hour clocks it parses that text back and
     * reformats it with an AM/PM marker in the default locale, so 20:00 becomes "08:00 PM".
     */
    private void showTime() {
        String time = String.format("%02d:%02d", trainData.hour, trainData.minute);
        if (!is24HourFormat) {
            try {
                time = new SimpleDateFormat("hh:mm a").format(new SimpleDateFormat("HH:mm").parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        tv_time.setText(time);
    }

    /**
     * The third byte is the length after the two header bytes: 6 for the 8-byte frame and 7 for
     * the 9-byte one. The last byte is the bitwise NOT of the byte-wrapped sum from byte 2 up to
     * the one before it. For 20:00 off in the short frame, 6+10+20+0+0 = 36 = 0x24, so the check
     * byte is 0xDB.
     */
    private void saveTrain() {
        // The switch is read only here, so toggling it without saving sends nothing.
        byte onOff = (byte) (switch_onoff.isChecked() ? 1 : 0);
        // The entry's order is index + 1, so the second entry (index 1) goes out as 2.
        byte[] frame = onlyOne
                ? new byte[]{0x5a, (byte) 0xa5, 6, 10, (byte) trainData.hour, (byte) trainData.minute, onOff, 0}
                : new byte[]{0x5a, (byte) 0xa5, 7, 10, (byte) (index + 1), (byte) trainData.hour, (byte) trainData.minute, onOff, 0};
        byte sum = 0;
        for (int i = 2; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) ~sum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(frame);
    }
}
