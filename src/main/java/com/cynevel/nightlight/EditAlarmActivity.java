/*
 * Lets the user edit one alarm that arrives serialized in the launching intent and send it to the
 * light over Bluetooth. initView copies the alarm's fields into the widgets, and each widget
 * listener writes back into the same alarmData object. saveClock packs that object into one frame,
 * and the Naught preview paths (syncHearSong, syncHearLevel) send shorter frames in the same
 * format. Pickers share the mPicker slot, so only one can be open at a time. The ring picker owns
 * a MediaPlayer that each new preview and each dismiss releases. Once a song preview has started,
 * every exit path first sends song index 0.
 */
package com.cynevel.nightlight;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cynevel.nightlight.model.AlarmData;
import com.cynevel.nightlight.utils.RunningInfo;
import com.cynevel.nightlight.widget.SegmentView;
import com.cynevel.nightlight.widget.pickerview.OptionsPickerView;
import com.cynevel.nightlight.widget.pickerview.TimePickerView;
import com.cynevel.nightlight.widget.pickerview.listener.OnDismissListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditAlarmActivity extends AppCompatActivity {

    private TimePickerView mTimePicker;
    /**
     * Shared by the repeat, ring and level pickers; each show method returns early while the
     * picker held here is still showing.
     */
    private OptionsPickerView mPicker;
    /**
     * Edited in place by every listener and read by saveClock. Fields ringType, repeatType and
     * level are 1-based, so list and array lookups subtract one.
     */
    private AlarmData alarmData;

    @BindView(R.id.tv_time) TextView tv_time;
    @BindView(R.id.tv_repeat) TextView tv_repeat;
    @BindView(R.id.rl_ring) RelativeLayout rl_ringLayout;
    @BindView(R.id.tv_ring) TextView tv_ring;
    @BindView(R.id.tv_level_lable) TextView tv_level_lable;
    @BindView(R.id.switch_onoff) Switch switch_onoff;
    @BindView(R.id.module_title) TextView module_title;
    @BindView(R.id.tv_section) TextView tv_section;
    @BindView(R.id.tv_section1) TextView tv_section1;
    @BindView(R.id.seekbar_volume) SeekBar seekbar_volume;
    @BindView(R.id.segment_ring) SegmentView segmentView_ring;
    @BindView(R.id.bt_prewsong) Button prewsong;
    @BindView(R.id.bt_nextsong) Button nextsong;

    /**
     * Local preview samples, picked by device type in replayRing and indexed by ringType - 1; the
     * Naught table has five entries because its sixth choice is the TF card.
     */
    static final int[] ringArray = new int[]{R.raw.s1,R.raw.s2,R.raw.s3,R.raw.s4,R.raw.s5,R.raw.s6};
    static final int[] kDronringArray = new int[]{R.raw.l1,R.raw.l2,R.raw.l3,R.raw.l4,R.raw.l5,R.raw.l6};
    static final int[] kNauthringArray = new int[]{R.raw.bell1,R.raw.bell2,R.raw.bell3,R.raw.bell4,R.raw.bell5};
    /**
     * At most one preview sample exists at a time; replayRing and the ring picker's dismiss
     * listener release it and set it to null.
     */
    private MediaPlayer player;
    /**
     * Taken from the "hasTF" extra; 1 enables the TF song buttons and the TF segment, and 0 blocks
     * them.
     */
    private int tfStatus;
    private Boolean is24HourFormat = false;
    /**
     * Set by any song preview; back, top-left and save then send song index 0 before the screen
     * closes.
     */
    private Boolean isPrewHearing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alarm);
        ButterKnife.bind(this);
        // Requires a "data" bundle extra holding a serializable "alarmData"; without it this line
        // throws and the screen cannot open.
        alarmData = (AlarmData)getIntent().getBundleExtra("data").getSerializable("alarmData");
        is24HourFormat = getIntent().getBooleanExtra("is24Hour",false);
        initView();
    }


    private void initView()
    {
        findViewById(R.id.top_left_value).setOnClickListener(listener);
        module_title.setText(R.string.editalarm);
        tv_section1.setText(String.format(getResources().getString(R.string.alarmnote),alarmData.order));

        if(is24HourFormat)
        {
            tv_time.setText(alarmData.time);
        }else{
            // The stored time is always 24-hour "HH:mm"; in 12-hour mode it is parsed and
            // reformatted only for display, e.g. "19:30" shows as "07:30 PM". If parsing fails,
            // tv_time keeps its layout text.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                Date date = sdf.parse(alarmData.time);
                SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
                tv_time.setText(sdf1.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Out-of-range values are raised (and ringType also lowered) to stay inside the title
        // arrays, and the corrected value is what saveClock later sends.
        if(alarmData.repeatType < 1)
            alarmData.repeatType = 1;
        tv_repeat.setText(AlarmData.kRepaatTitleArray[alarmData.repeatType-1]);

        if(alarmData.ringType < 1)
            alarmData.ringType = 1;
        if(alarmData.ringType > 6)
            alarmData.ringType = 6;
        tv_ring.setText(AlarmData.kRingNameArray[alarmData.ringType - 1]);

        if(alarmData.level < 1)
            alarmData.level = 1;
        tv_level_lable.setText(String.format(getResources().getString(R.string.volumeValue),alarmData.level));

        // The seek bar is 0-based and level is 1-based, so level 3 sets progress 2.
        seekbar_volume.setProgress(alarmData.level-1);

        switch_onoff.setChecked(alarmData.onOff);

        findViewById(R.id.rl_time).setOnClickListener(listener);
        findViewById(R.id.rl_repeat).setOnClickListener(listener);
        findViewById(R.id.rl_ring).setOnClickListener(listener);
        findViewById(R.id.rl_level).setOnClickListener(listener);
        findViewById(R.id.bt_save).setOnClickListener(listener);

        switch_onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarmData.onOff = isChecked;
            }
        });

        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the label on every change, even while dragging, but the light hears a
                // Naught level only once the drag ends.
                alarmData.level = progress+1;
                tv_level_lable.setText(String.format(getResources().getString(R.string.volumeValue),alarmData.level));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught)
                    syncHearLevel();
            }
        });

        // Dragon and Tiger cap progress at 4, so levels run 1 to 5; Naught does the same and swaps
        // the ring row for the six-segment selector plus the TF controls.
        if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kDragon || RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kTiger)
        {
            seekbar_volume.setMax(4);
        }else if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught)
        {
            seekbar_volume.setMax(4);
            rl_ringLayout.setVisibility(View.GONE);

            findViewById(R.id.rl_ring_naught).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_tf_control).setVisibility(View.VISIBLE);

            segmentView_ring.initWithTitles(new String[]{"01","02","03","04","05","TF"});
            // ringType was clamped to 1..6 above, so the index always falls within the six segment
            // titles.
            segmentView_ring.setSelectedIndex(alarmData.ringType - 1);

            segmentView_ring.setOnSegmentViewClickListener(segmentListener);

            tfStatus = getIntent().getIntExtra("hasTF",0);

            prewsong.setEnabled(tfStatus == 1);
            nextsong.setEnabled(tfStatus == 1);

        }
    }

    private SegmentView.onSegmentViewClickListener segmentListener = new SegmentView.onSegmentViewClickListener() {
        @Override
        public void onSegmentViewClick(View view, int position) {

            if(position >= 0){
                // Segment 5 is "TF"; with no card the choice is refused and ringType is left
                // unchanged.
                if(tfStatus == 0 && position == 5)
                {
                    Toast.makeText(EditAlarmActivity.this,getString(R.string.check_tf_exist),Toast.LENGTH_SHORT).show();
                    return;
                }
                // Segment position p becomes ringType p + 1 and is sent to the light at once as
                // the song index to preview.
                alarmData.ringType = position+1;
                isPrewHearing = true;
                syncHearSong((byte)alarmData.ringType);
            }
        }
    };

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if(view.getId() == R.id.top_left_value)
            {
                // Index 0 is what every exit path sends to end a preview started on this screen.
                if(isPrewHearing)
                    syncHearSong((byte)0);
                finish();
            }else if(view.getId() == R.id.rl_time)
            {
                showTimeDialog();
            }else if(view.getId() == R.id.rl_repeat)
            {
                showRepeatPickerView();
            }else if(view.getId() == R.id.rl_ring)
            {
                showRingPickerView();
            }else if(view.getId() == R.id.bt_save)
            {
                saveClock();
            }
        }
    };
    @OnClick({R.id.bt_prewsong,R.id.bt_nextsong})
    public void tfmusicPrewhear(View view) {
        // The segment listener is detached while the TF segment is selected, so any callback from
        // that selection cannot reach segmentListener and send a second song command.
        segmentView_ring.setOnSegmentViewClickListener(null);
        segmentView_ring.setSelectedIndex(5);
        segmentView_ring.setOnSegmentViewClickListener(segmentListener);
        alarmData.ringType = 6;
        isPrewHearing = true;

        // Indices 6 and 7 go only to the TF buttons, apart from the segment path, which sends 1 to
        // 6.
        byte songIndex = 0;
        if(view.getId() == R.id.bt_prewsong)
            songIndex = 6;
        else if(view.getId() == R.id.bt_nextsong)
            songIndex = 7;
        syncHearSong(songIndex);
    }
    @Override
    public void onBackPressed() {
        // Like the back button: the light stops the song it was previewing.
        if(isPrewHearing)
            syncHearSong((byte)0);
        super.onBackPressed();
    }

    private void syncHearSong(byte songIndex)
    {
        // Frame: a two-byte header, a length byte counting bytes 3 to 6, the command id, the alarm
        // order, the song index and a checksum.
        byte[] fullCmd = new byte[7];
        fullCmd[0] = (byte) 0x5a;
        fullCmd[1] = (byte) 0xa5;
        fullCmd[2] = (byte) 5; //payload length
        fullCmd[3] = (byte) 0x11; //command id
        fullCmd[4] = (byte) alarmData.order;  //order
        fullCmd[5] = songIndex; //song index
        fullCmd[6] = 0; //check sum

        // The checksum is the bitwise NOT of the sum of bytes 2 to 6, with the checksum slot still
        // 0. For example, order 1 and song 0 give 5 + 17 + 1 + 0 = 23, and ~23 stores 0xE8.
        int totalNumber = 0;
        for(int i = 2;i < fullCmd.length;++i) {
            totalNumber += fullCmd[i];
        }
        fullCmd[6] = (byte) ~totalNumber;
        NightLightApplication.getApplication().bleHelper.sendTransparency(fullCmd);
    }

    private void syncHearLevel()
    {
        // Same frame and checksum as syncHearSong, with command 0x12 and the 1-based level in
        // place of the song index.
        byte[] fullCmd = new byte[7];
        fullCmd[0] = (byte) 0x5a;
        fullCmd[1] = (byte) 0xa5;
        fullCmd[2] = (byte) 5; //payload length
        fullCmd[3] = (byte) 0x12; //command id
        fullCmd[4] = (byte) alarmData.order;  //order
        fullCmd[5] = (byte) alarmData.level; //volume level
        fullCmd[6] = 0; //check sum

        int totalNumber = 0;
        for(int i = 2;i < fullCmd.length;++i) {
            totalNumber += fullCmd[i];
        }
        fullCmd[6] = (byte) ~totalNumber;
        NightLightApplication.getApplication().bleHelper.sendTransparency(fullCmd);
    }

    private void showTimeDialog() {
        Calendar calendar= Calendar.getInstance();
        // The dialog starts at the current clock time, not at the alarm's stored time.
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Stored zero-padded in 24-hour form, whatever the display mode, because saveClock
                // splits this string on ':' into hour and minute, e.g. 7 and 5 become "07:05".
                String time = String.format("%02d:%02d",hourOfDay, minute);
                alarmData.time = time;

                if(is24HourFormat)
                {
                    tv_time.setText(time);
                }else{
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    try {
                        Date date = sdf.parse(alarmData.time);
                        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
                        tv_time.setText(sdf1.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, hourOfDay, minute, is24HourFormat) {
            // Focus is cleared from the dialog's window before the button is handled, so any field
            // still being edited in the picker loses focus first.
            public void onClick(DialogInterface dialog, int which) {
                if (dialog instanceof TimePickerDialog) {
                    ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                }
                super.onClick(dialog, which);
            }
        };
        dialog.show();
    }

    private void showRepeatPickerView()
    {
        if(mPicker != null && mPicker.isShowing())
            return;
        final List repeatList = Arrays.asList(AlarmData.kRepaatTitleArray);

        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                alarmData.repeatType = options1+1;
                // The picker reports a 0-based row; repeatType stores row + 1.
                tv_repeat.setText((CharSequence) repeatList.get(options1));
            }
            @Override
            public void onOptionsChaged(int options1, int option2, int options3, View v) {
            }
        });

        builder.setTitleText(getResources().getString(R.string.repetition));
        builder.setCyclic(false, false, false);
        builder.setOutSideCancelable(true);

        mPicker = builder.build();
        mPicker.setPicker(repeatList);
        // Opens on the current repeat type, which initView keeps at 1 or more.
        mPicker.setSelectOptions(alarmData.repeatType-1);//设置默认选中的三级项目
        mPicker.show();

    }

    private void showRingPickerView()
    {
        if(mPicker != null && mPicker.isShowing())
            return;

        final List ringList;
        // Naught devices list their own ring names; all other types share kRingNameArray.
        if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught)
            ringList = Arrays.asList(AlarmData.kNaughtRingNameArray);
        else
            ringList = Arrays.asList(AlarmData.kRingNameArray);
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                alarmData.ringType = options1+1;
                tv_ring.setText((CharSequence) ringList.get(options1));

                // Choosing a ring stops the sample still playing; the dismiss listener then
                // releases it.
                if(player != null && player.isPlaying())
                    player.stop();
            }
            // Each scroll to a new row plays that row's sample, replacing the previous one.
            @Override
            public void onOptionsChaged(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                replayRing(options1);
            }
        });

        builder.setTitleText(getResources().getString(R.string.ringname));
        builder.setCyclic(false, false, false);
        builder.setOutSideCancelable(true);

        mPicker = builder.build();
        // Closing the picker, with or without a selection, stops and releases the sample.
        mPicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                if(player != null) {
                    player.release();
                    player = null;
                }
            }
        });
        mPicker.setPicker(ringList);
        mPicker.setSelectOptions(alarmData.ringType-1);//设置默认选中的三级项目
        // After the picker opens, the ring already chosen is played straight away.
        mPicker.show();

        //播放正在选中的对应的铃声
        replayRing(alarmData.ringType-1);

    }

    private void replayRing(int index)
    {
        // Only one sample plays at a time; the one before is released.
        if(player != null) {
            player.release();
            player = null;
        }
        // Dragon, Tiger and Robot use the l* samples, Naught uses the bells, and every other type
        // uses the s* samples.
        if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kDragon || RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kTiger || RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kRobot)
            player = MediaPlayer.create(EditAlarmActivity.this,kDronringArray[index]);
        else if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught)
        {
            // Index 5 is the TF card, which has no local sample, so nothing plays.
            if(index == 5)
                return;
            player = MediaPlayer.create(EditAlarmActivity.this,kNauthringArray[index]);
        }
        else
            player = MediaPlayer.create(EditAlarmActivity.this,ringArray[index]);

        // Playback volume tracks the seek bar rather than the stored level: progress 2 gives (2 +
        // 1) / 5 = 0.6 on both channels.
        float volume = (seekbar_volume.getProgress() + 1) / 5.0f;
        player.setVolume(volume,volume);
        player.start();
    }
    /**
     * Builds a one-column picker over kRingLevelArray whose choice sets level to the row + 1; it
     * shares mPicker and its guard with the other pickers.
     */
    private void showRingLevelPickerView()
    {
        if(mPicker != null && mPicker.isShowing())
            return;

        final List ringList = Arrays.asList(AlarmData.kRingLevelArray);
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                alarmData.level = options1+1;
            }
            @Override
            public void onOptionsChaged(int options1, int option2, int options3, View v) {
            }
        });

        builder.setTitleText("音量");
        builder.setCyclic(false, false, false);
        builder.setOutSideCancelable(true);

        mPicker = builder.build();
        mPicker.setPicker(ringList);
        mPicker.setSelectOptions(alarmData.ringType-1);//设置默认选中的三级项目
        mPicker.show();

    }


    private void saveClock()
    {
        // Expects "HH:mm" as written by the time dialog, so tims holds exactly hour and minute.
        String[] tims = alarmData.time.split(":");
        byte[] fullCmd = new byte[12];

        fullCmd[0] = (byte) 0x5a;
        fullCmd[1] = (byte) 0xa5;
        fullCmd[2] = (byte) 10; //payload length
        fullCmd[3] = (byte) 0x02; //command id
        fullCmd[4] = (byte) (alarmData.order);  //order
        fullCmd[5] = (byte) (alarmData.repeatType); //repeat type
        // Parsing accepts leading zeros, so "07" becomes 7; hours and minutes always fit a byte.
        fullCmd[6] = Byte.parseByte(tims[0]);  //hour
        fullCmd[7] = Byte.parseByte(tims[1]);  //min
        fullCmd[8] = (byte) (alarmData.ringType);
        fullCmd[9] = alarmData.onOff ? (byte) 1 : (byte) 0;
        fullCmd[10] = (byte) (alarmData.level);
        fullCmd[11] = (byte) 0; //check sum

        // Same checksum rule as the preview frames, here over bytes 2 to 11.
        int totalNumber = 0;
        for(int i = 2;i < fullCmd.length;++i) {
            totalNumber += fullCmd[i];
        }
        fullCmd[11] = (byte) ~totalNumber;
        NightLightApplication.getApplication().bleHelper.sendTransparency(fullCmd);

        // With a preview active, the stop command follows the save frame by 300 ms, and the screen
        // closes only after that stop is sent.
        if(isPrewHearing)
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncHearSong((byte)0);
                    finish();
                }
            },300);
        }else
            finish();
    }
}
