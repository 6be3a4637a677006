/*
 * Shows a device's alarms (up to two), its sleep-training times (up to two) and a connection
 * banner, and turns the user's switch toggles into checksummed byte frames sent through the
 * application's bleHelper. State arrives as EventBus Message objects handled on the main thread in
 * onMessageEvent. That method stores the alarm list, the training entries, the 24-hour flag and
 * the TF status in fields, then redraws through showData and showTrain. Row clicks hand the stored
 * data to EditAlarmActivity or TrainActivity. The root view is inflated once per instance and
 * reused, and the EventBus registration made with that first inflation is dropped in onDestroy.
 */
package com.cynevel.nightlight.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cynevel.nightlight.ClockActivity;
import com.cynevel.nightlight.EditAlarmActivity;
import com.cynevel.nightlight.NightLightApplication;
import com.cynevel.nightlight.R;
import com.cynevel.nightlight.TrainActivity;
import com.cynevel.nightlight.model.AlarmData;
import com.cynevel.nightlight.model.ConfigModel;
import com.cynevel.nightlight.model.TFMusic;
import com.cynevel.nightlight.model.TrainData;
import com.cynevel.nightlight.utils.RunningInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses implement getLogoRes and getProductTitleRes; initView calls both while the view is
 * first being built.
 */
public abstract class BaseClockFragment extends Fragment {

    ImageView iv_add;
    LinearLayout ll_connecting;
    ProgressBar pr;
    TextView tv_status;
    RelativeLayout rl_group;
    TextView tv_time;
    TextView tv_repeat;
    TextView tv_ring;
    Switch switch_onoff;
    RelativeLayout rl_group1;
    TextView tv_time1;
    TextView tv_repeat1;
    TextView tv_ring1;
    Switch switch_onoff1;
    TextView module_title;

    RelativeLayout rl_train;
    TextView tv_time_train;
    Switch switch_onoff_train;
    RelativeLayout rl_train1;
    TextView tv_time_train1;
    Switch switch_onoff_train1;
    protected View view;
    /**
     * Alarm list last received with kNotifyForClock; entries 0 and 1 feed the first and second
     * alarm rows. While it is empty, updateAlarmData returns without sending anything.
     */
    List<AlarmData> source = new ArrayList<>();
    /**
     * Set to 20:00, off, in onCreateView until a kNotifyForTrain message replaces it.
     */
    TrainData trainData  = new TrainData();
    /**
     * Second training entry. An order of 0 means there is none: updateTrain then sends the short
     * frame without an order byte, showTrain does not show rl_train1, and opening the first row
     * sets "onlyone". Only a kNotifyForTrain message with order 2 replaces it.
     */
    TrainData trainData1  = new TrainData();
    /**
     * True until a kNotifyForSetting or kNotifyForTimeFormat message sets it; a value of 0 in
     * either one means 24-hour display.
     */
    Boolean is24HourFormat = true;
    /**
     * Replaced whole by each kNotifyForWhiteNoise message; until the first one arrives it holds a
     * fresh TFMusic.
     */
    private TFMusic tfMusicStatus = new TFMusic();
    /**
     * Listeners for the two alarm switches; each sends the alarm at its fixed index with the new
     * state. showData detaches them around setChecked so that redrawing from device data sends no
     * frames.
     */
    protected CompoundButton.OnCheckedChangeListener switchListerner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateAlarmData(0,isChecked);
        }
    };
    protected CompoundButton.OnCheckedChangeListener switchListerner1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateAlarmData(1,isChecked);
        }
    };

    /**
     * Shared by both training switches; the button that fired decides whether trainData or
     * trainData1 is sent. switch_onoff_train1 only gets this listener in showTrain, once a second
     * entry exists.
     */
    protected CompoundButton.OnCheckedChangeListener switchListernertrain = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(buttonView.equals(switch_onoff_train)) {
                updateTrain(isChecked,trainData);
            }else{
                updateTrain(isChecked,trainData1);
            }
        }
    };

    /**
     * One click handler for the back button, both alarm rows, the add button and both training
     * rows, told apart by view id.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.top_left_value){
                getActivity().finish();
            }else if(v.getId() == R.id.rl_group){
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmData",source.get(0));
                Intent intent = new Intent(getActivity(), EditAlarmActivity.class);
                intent.putExtra("data", bundle);
                intent.putExtra("is24Hour", is24HourFormat);
                // The TF-card flag is sent only for kNaught devices. It is the last value received
                // with kNotifyForWhiteNoise.
                if (RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                    intent.putExtra("hasTF", tfMusicStatus.tfCardStatus);
                }
                getActivity().startActivity(intent);
            }else if(v.getId() == R.id.rl_group1){
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmData",source.get(1));
                Intent intent = new Intent(getActivity(), EditAlarmActivity.class);
                intent.putExtra("data", bundle);
                intent.putExtra("is24Hour", is24HourFormat);
                if (RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                    intent.putExtra("hasTF", tfMusicStatus.tfCardStatus);
                }
                getActivity().startActivity(intent);
            }else if(v.getId() == R.id.iv_add){
                Bundle bundle = new Bundle();
                // A new alarm goes to the editor with fixed defaults. Unlike the edit rows, no
                // "hasTF" extra is added. showData shows iv_add only while fewer than two alarms
                // are listed.
                AlarmData alarmData = new AlarmData();
                alarmData.onOff = true;
                alarmData.order = 1;
                alarmData.repeatType = 1;
                alarmData.ringType = 1;
                alarmData.level = 3;
                alarmData.time = "07:00";
                bundle.putSerializable("alarmData",alarmData);
                Intent intent = new Intent(getActivity(), EditAlarmActivity.class);
                intent.putExtra("data", bundle);
                intent.putExtra("is24Hour", is24HourFormat);
                getActivity().startActivity(intent);
            } else if(v.getId() ==R.id.rl_train) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("trainData", trainData);
                Intent intent = new Intent(getActivity(), TrainActivity.class);
                intent.putExtra("data", bundle);
                // "onlyone" is true while no second training entry has arrived, i.e.
                // trainData1.order is still 0.
                intent.putExtra("onlyone",(trainData1.order == 0));
                intent.putExtra("is24Hour", is24HourFormat);
                getActivity().startActivity(intent);
            } else if(v.getId() ==R.id.rl_train1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("trainData",trainData1);
                // Only the second training row puts an index into the bundle; the first row sends
                // none.
                bundle.putInt("index",1);
                Intent intent = new Intent(getActivity(), TrainActivity.class);
                intent.putExtra("data", bundle);
                intent.putExtra("is24Hour", is24HourFormat);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per fragment instance and kept across onCreateView calls. A view
        // that is returned again is first detached from its old parent, because a View that still
        // has a parent cannot be added to another container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_clock_base, null);
            trainData.hour = 20;
            trainData.minute = 0;
            trainData.onOff = 0;
            // initView must run before initEvent and showConnecting, since both use the views it
            // looks up. Registering last means onMessageEvent never runs before those views exist.
            initView();
            initEvent();
            showConnecting(ClockActivity.kBleConnecting);
            // Registering only on the first inflation keeps one registration per instance,
            // matching the single unregister in onDestroy; EventBus rejects a second register of
            // the same subscriber.
            registerEventBusListener();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }


        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than in onDestroyView keeps events reaching the cached view
        // while the fragment is off screen.
        unRegisterEventBusListener();
        super.onDestroy();
    }

    abstract public int getLogoRes();

    abstract public int getProductTitleRes();

    protected void initView() {
        view.findViewById(R.id.top_left_value).setOnClickListener(listener);
        module_title = view.findViewById(R.id.module_title);
        ImageView logoImageView = view.findViewById(R.id.iv_logo);
        logoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoImageView.setImageResource(getLogoRes());
        module_title.setText(getProductTitleRes());
        ll_connecting = view.findViewById(R.id.ll_connecting);
        pr = view.findViewById(R.id.pr);
        tv_status = view.findViewById(R.id.tv_status);
        rl_group = view.findViewById(R.id.rl_group);
        tv_time = view.findViewById(R.id.tv_time);
        tv_repeat = view.findViewById(R.id.tv_repeat);
        tv_ring = view.findViewById(R.id.tv_ring);
        switch_onoff = view.findViewById(R.id.switch_onoff);
        rl_group1 = view.findViewById(R.id.rl_group1);
        tv_time1 = view.findViewById(R.id.tv_time1);
        tv_repeat1 = view.findViewById(R.id.tv_repeat1);
        tv_ring1 = view.findViewById(R.id.tv_ring1);
        switch_onoff1 = view.findViewById(R.id.switch_onoff1);
        iv_add = view.findViewById(R.id.iv_add);

        rl_train = view.findViewById(R.id.rl_train);
        tv_time_train = view.findViewById(R.id.tv_time_train);
        switch_onoff_train = view.findViewById(R.id.switch_onoff_train);
        rl_train1 = view.findViewById(R.id.rl_train1);
        tv_time_train1 = view.findViewById(R.id.tv_time_train1);
        switch_onoff_train1 = view.findViewById(R.id.switch_onoff_train1);
    }

    /**
     * switch_onoff_train1 is left out here; showTrain attaches its listener when a second training
     * entry is present.
     */
    protected void initEvent() {
        switch_onoff.setOnCheckedChangeListener(switchListerner);
        switch_onoff1.setOnCheckedChangeListener(switchListerner1);
        switch_onoff_train.setOnCheckedChangeListener(switchListernertrain);
        rl_group.setOnClickListener(listener);
        rl_group1.setOnClickListener(listener);
        iv_add.setOnClickListener(listener);
        rl_train.setOnClickListener(listener);
        rl_train1.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    /**
     * Builds a 12-byte frame with the local date and time. It holds two fixed header bytes, a
     * length byte, command byte 1, the year split big-endian into two bytes, then month, day of
     * month, hour (0-23), minute and second, and finally a checksum.
     */
    private void syncTime() {
        Calendar calendar = Calendar.getInstance();//获取当前时间
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added and January is sent as 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        byte[] sysTime = new byte[12];
        sysTime[0] = (byte) 90;
        sysTime[1] = (byte) 165;
        sysTime[2] = (byte) 0;
        sysTime[3] = (byte) 1;
        sysTime[4] = (byte) (year>>8);
        sysTime[5] = (byte) (year&0xFF);
        sysTime[6] = (byte) month;
        sysTime[7] = (byte) date;
        sysTime[8] = (byte) hour;
        sysTime[9] = (byte) minute;
        sysTime[10] = (byte) second;

        int sum = 0;
        byte ssum;
        // The checksum slot is zeroed and byte 2 is set to length minus 2 (10) before summing,
        // because the loop runs from index 2 through the checksum slot itself.
        sysTime[11]=(byte)0;
        sysTime[2] = (byte) (sysTime.length - 2);
        for(int i=2;i<sysTime.length;i++) {
            sum+=sysTime[i];
        }
        // Casting the int sum to byte keeps its low 8 bits, and the bitwise NOT of that is the
        // checksum; updateAlarmData shows a worked value.
        ssum=(byte) sum;
        ssum = (byte) ~ssum;
        sysTime[sysTime.length - 1] = ssum;

        NightLightApplication.getApplication().bleHelper.sendTransparency(sysTime);
    }

    /**
     * Sends one alarm as a 12-byte frame. It holds the header, length 10, command byte 2, slot
     * index+1 (1 or 2), repeat type, hour, minute, ring type, on/off, level and checksum. Hour and
     * minute are parsed from the "HH:mm" string, so "07:00" gives 7 and 0. The on/off byte comes
     * from the switch, not from alarm.onOff.
     */
    protected void updateAlarmData(int index,Boolean isOn) {
        if (source.size() == 0) {
            return;
        }
        AlarmData alarm = source.get(index);
        String[] time = alarm.time.split(":");
        byte[] alarmData = new byte[12];
        alarmData[0] = (byte) 90;
        alarmData[1] = (byte) 165;
        alarmData[2] = (byte) 0;
        alarmData[3] = (byte) 2;
        alarmData[4] = (byte) (index+1);
        alarmData[5] = (byte) alarm.repeatType;
        alarmData[6] = Byte.parseByte(time[0]);
        alarmData[7] = Byte.parseByte(time[1]);
        alarmData[8] = (byte) alarm.ringType;
        alarmData[9] = (byte) (isOn ? 1 : 0);
        alarmData[10] = (byte) alarm.level;
        // Example: alarm 0 at "07:00", repeat 1, ring 1, on, level 3 gives bytes 2..11 of
        // 10,2,1,1,7,0,1,1,3,0. These sum to 26 (0x1A), and ~0x1A as a byte is 0xE5.
        int sum = 0;
        byte ssum;
        alarmData[11]=(byte)0;
        alarmData[2] = (byte) (alarmData.length - 2);
        for(int i=2;i<alarmData.length;i++)
        {
            sum+=alarmData[i];
        }
        ssum=(byte) sum;
        ssum = (byte) ~ssum;
        alarmData[alarmData.length - 1] = ssum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(alarmData);
    }

    /**
     * Sends a training time with command byte 10. While trainData1.order is 0 the frame is 8 bytes
     * with no order byte; once a second entry exists it is 9 bytes, with train.order at byte 4 for
     * either entry.
     */
    protected void updateTrain(Boolean isOn,TrainData train) {
        int sum;
        byte ssum;
        if(trainData1.order == 0) {
            byte[] trainFrame = new byte[8];
            trainFrame[0] = (byte) 90;
            trainFrame[1] = (byte) 165;
            trainFrame[2] = (byte) 0;
            trainFrame[3] = 10;
            trainFrame[4] = (byte) train.hour;
            trainFrame[5] = (byte) train.minute;
            trainFrame[6] = (byte) (isOn ? 1 : 0);

            // Example: the default 20:00 entry switched on gives bytes 2..6 of 6,10,20,0,1. These
            // sum to 37 (0x25), so the checksum is 0xDA. The loop stops before the last byte,
            // which is 0 anyway, so the result matches summing through it.
            sum = 0;
            trainFrame[7] = (byte) 0;
            trainFrame[2] = (byte) (trainFrame.length - 2);
            for (int i = 2; i < trainFrame.length - 1; i++) {
                sum += trainFrame[i];
            }
            ssum = (byte) sum;
            ssum = (byte) ~ssum;
            trainFrame[trainFrame.length - 1] = ssum;
            NightLightApplication.getApplication().bleHelper.sendTransparency(trainFrame);
        }else{
            // With the extra order byte, byte 2 becomes 7 and every later field moves up one
            // place.
            byte[] trainFrame = new byte[9];
            trainFrame[0] = (byte) 90;
            trainFrame[1] = (byte) 165;
            trainFrame[2] = (byte) 0;
            trainFrame[3] = (byte) 10;
            trainFrame[4] = (byte) train.order;
            trainFrame[5] = (byte) train.hour;
            trainFrame[6] = (byte) train.minute;
            trainFrame[7] = (byte) (isOn ? 1 : 0);
            sum = 0;
            trainFrame[8] = (byte) 0;
            trainFrame[2] = (byte) (trainFrame.length - 2);
            for (int i = 2; i < trainFrame.length - 1; i++) {
                sum += trainFrame[i];
            }
            ssum = (byte) sum;
            ssum = (byte) ~ssum;
            trainFrame[trainFrame.length - 1] = ssum;
            NightLightApplication.getApplication().bleHelper.sendTransparency(trainFrame);
        }

    }

    /**
     * Maps a connection state onto the banner. Connecting shows the spinner and text, connected
     * hides the banner, and disconnected shows the text without the spinner. Any other value
     * leaves the banner unchanged.
     */
    public void showConnecting(int connectState) {
        if(connectState == ClockActivity.kBleConnecting) {
            pr.setVisibility(View.VISIBLE);
            tv_status.setText(R.string.connecting);
            ll_connecting.setVisibility(View.VISIBLE);
        }else if (connectState == ClockActivity.kBleConnected) {
            ll_connecting.setVisibility(View.GONE);
        }else if(connectState == ClockActivity.kBleDisconnected) {
            tv_status.setText(R.string.unconnect);
            pr.setVisibility(View.GONE);
            ll_connecting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the alarm rows from a list of 0, 1 or 2 alarms and stores that list, so later
     * toggles and row clicks use it. A longer list changes no row but is still stored, and the
     * listeners are still reattached. It ends by calling showTrain.
     */
    public synchronized void showData(List<AlarmData> source) {
        this.source = source;
        // Zero alarms hide both rows and show the add button, one alarm shows the first row and
        // the add button, and two alarms show both rows and hide the add button.
        if(source.size() == 0){
            rl_group.setVisibility(View.GONE);
            rl_group1.setVisibility(View.GONE);
            iv_add.setVisibility(View.VISIBLE);
        }else if(source.size() == 1){
            rl_group.setVisibility(View.VISIBLE);
            rl_group1.setVisibility(View.GONE);
            iv_add.setVisibility(View.VISIBLE);
            AlarmData data = source.get(0);
            if (is24HourFormat) {
                tv_time.setText(data.time);
            } else {
                // For 12-hour display the "HH:mm" text is reparsed and formatted as "hh:mm a", so
                // "19:05" becomes "07:05 PM" (the AM/PM text follows the default locale). On a
                // parse error the row keeps its previous time text.
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                try {
                    Date date = fmt.parse(data.time);
                    SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm a");
                    String formattedTime= fmt1.format(date);
                    tv_time.setText(formattedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The 1-based type is used as the array index, so type 1 picks entry 0; kNaught
            // devices take ring names from kNaughtRingNameArray.
            tv_repeat.setText("重复："+ AlarmData.kRepaatTitleArray[data.repeatType-1]);
            if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                tv_ring.setText("铃声：" + AlarmData.kNaughtRingNameArray[data.ringType - 1]);
            }else {
                tv_ring.setText("铃声：" + AlarmData.kRingNameArray[data.ringType - 1]);
            }
            // The listener is removed before setChecked so that showing device data does not send
            // an alarm frame back; the end of the method reattaches it.
            switch_onoff.setOnCheckedChangeListener(null);
            switch_onoff.setChecked(data.onOff);
        }else if(source.size() == 2){
            rl_group.setVisibility(View.VISIBLE);
            rl_group1.setVisibility(View.VISIBLE);
            iv_add.setVisibility(View.GONE);
            // The ring-name table is chosen once and used for both rows.
            String[] ringNames = RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught ? AlarmData.kNaughtRingNameArray : AlarmData.kRingNameArray;

            AlarmData data = source.get(0);
            if (is24HourFormat) {
                tv_time.setText(data.time);
            } else {
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                try {
                    Date date = fmt.parse(data.time);
                    SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm a");
                    String formattedTime= fmt1.format(date);
                    tv_time.setText(formattedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // A type of 0 or less falls back to entry 0. For the ring name that fallback always
            // reads kRingNameArray, even on kNaught devices.
            if(data.repeatType > 0) {
                tv_repeat.setText(String.format(getResources().getString(R.string.repetitionindex), AlarmData.kRepaatTitleArray[data.repeatType - 1]));
            }else{
                tv_repeat.setText(String.format(getResources().getString(R.string.repetitionindex), AlarmData.kRepaatTitleArray[0]));
            }
            if(data.ringType > 0) {
                tv_ring.setText(String.format(getResources().getString(R.string.ringnameindex), ringNames[data.ringType - 1]));
            }else{
                tv_ring.setText(String.format(getResources().getString(R.string.ringnameindex), AlarmData.kRingNameArray[0]));
            }
            switch_onoff.setOnCheckedChangeListener(null);
            switch_onoff.setChecked(data.onOff);


            // The second alarm fills the second row the same way.
            data = source.get(1);
            if (is24HourFormat) {
                tv_time1.setText(data.time);
            } else {
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                try {
                    Date date = fmt.parse(data.time);
                    SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm a");
                    String formattedTime= fmt1.format(date);
                    tv_time1.setText(formattedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(data.repeatType > 0) {
                tv_repeat1.setText(String.format(getResources().getString(R.string.repetitionindex), AlarmData.kRepaatTitleArray[data.repeatType - 1]));
            }else{
                tv_repeat1.setText(String.format(getResources().getString(R.string.repetitionindex), AlarmData.kRepaatTitleArray[0]));
            }
            if(data.ringType > 0) {
                tv_ring1.setText(String.format(getResources().getString(R.string.ringnameindex), ringNames[data.ringType - 1]));
            }else{
                tv_ring1.setText(String.format(getResources().getString(R.string.ringnameindex), AlarmData.kRingNameArray[0]));
            }

            switch_onoff1.setOnCheckedChangeListener(null);
            switch_onoff1.setChecked(data.onOff);
        }
        // Both listeners are reattached after every branch, including when a switch was never
        // detached.
        switch_onoff.setOnCheckedChangeListener(switchListerner);
        switch_onoff1.setOnCheckedChangeListener(switchListerner1);
        showTrain();
    }

    /**
     * Training rows are skipped entirely for kNaught, kTiger and kRobot devices, which leaves
     * their layout visibility as it is. Otherwise the first row shows trainData, and the second
     * shows trainData1 only while its order is above 0. This method never hides rl_train1 again.
     */
    protected void showTrain(){
        if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught ||
                RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kTiger ||
                    RunningInfo.getSingleton().getDeviceType()== RunningInfo.DeviceTypeEnum.kRobot){
            return;
        }
        rl_train.setVisibility(View.VISIBLE);
        switch_onoff_train.setOnCheckedChangeListener(null);
        switch_onoff_train.setChecked(trainData.onOff == 1);
        switch_onoff_train.setOnCheckedChangeListener(switchListernertrain);
        // Hour and minute are zero-padded to "HH:mm" so that the 12-hour path can parse them: 20
        // and 0 give "20:00", which is shown as "08:00 PM".
        String time = String.format("%02d:%02d", trainData.hour, trainData.minute);
        if (is24HourFormat) {
                tv_time_train.setText(getString(R.string.sleeptraining)+time);
        } else {
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                try {
                    Date date = fmt.parse(time);
                    SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm a");
                    String formattedTime = fmt1.format(date);
                    tv_time_train.setText(getString(R.string.sleeptraining)+formattedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        if(trainData1.order > 0) {
            rl_train1.setVisibility(View.VISIBLE);
            switch_onoff_train1.setOnCheckedChangeListener(null);
            switch_onoff_train1.setChecked(trainData1.onOff == 1);
            switch_onoff_train1.setOnCheckedChangeListener(switchListernertrain);
            String time1 = String.format("%02d:%02d", trainData1.hour, trainData1.minute);
            if (is24HourFormat) {
                tv_time_train1.setText(getString(R.string.sleeptraining)+time1);
            } else {
                SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
                try {
                    Date date = fmt.parse(time1);
                    SimpleDateFormat fmt1 = new SimpleDateFormat("hh:mm a");
                    String formattedTime = fmt1.format(date);
                    tv_time_train1.setText(getString(R.string.sleeptraining)+formattedTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends a fixed 5-byte request with length byte 3 and command byte 15.
     */
    protected void fetchWhiteNoise() {
        byte[] packet = new byte[5];
        packet[0] = (byte) 90;
        packet[1] = (byte) 165;
        packet[2] = (byte) 3;
        packet[3] = (byte) 15;
        packet[4] = (byte) -11;
        byte ssum = 0;
        // the checksum covers the initial value of the last byte as well
        for(int i=2;i<packet.length;i++)
        {
            ssum+=packet[i];
        }
        // With the bytes 3, 15 and -11 the byte sum is 7, so the last byte becomes ~7, which is
        // 0xF8 (-8).
        packet[packet.length-1] = (byte) ~ssum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    /**
     * Runs on the main thread (ThreadMode.MAIN), so each branch may touch views directly.
     * message.what picks the branch, and message.obj is cast to the type that branch expects
     * without a check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Message message) {
        switch (message.what) {
            case ClockActivity.kNotifyForConnect:
                showConnecting(message.arg1);
                break;
            case ClockActivity.kNotifyForSetting:
                // A timeFormat of 0 means 24-hour. showData already ends with showTrain, so the
                // training rows are drawn twice here. Only kNaught devices are then asked for
                // white-noise state.
                ConfigModel config = (ConfigModel)message.obj;
                is24HourFormat = (config.timeFormat == 0);
                showData(source);
                showTrain();
                if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                    fetchWhiteNoise();
                }
                break;
            case ClockActivity.kNotifyForTimeFormat:
                is24HourFormat = (message.arg1 == 0);
                showData(source);
                showTrain();
                break;
            case ClockActivity.kNotifyForClock:
                // The whole alarm list is replaced, not merged.
                showData((List<AlarmData>)message.obj);
                break;
            case ClockActivity.kNotifyForTrain:
                TrainData data = (TrainData) message.obj;
                // Only order 2 goes to the second entry; any other order, including 0 and 1,
                // overwrites the first.
                if(data.order == 2) {
                    trainData1 = data;
                }else {
                    trainData = data;
                }
                showTrain();
                break;
            case ClockActivity.kNotifyForWhiteNoise:
                // Only stored here; it is read the next time an alarm row is opened.
                this.tfMusicStatus = (TFMusic) message.obj;
                break;
            default:
                break;

        }
    }


    public void registerEventBusListener() {
        EventBus.getDefault().register(this);
    }

    public void unRegisterEventBusListener() {
        EventBus.getDefault().unregister(this);
    }
}
