/*
 * Settings screen that turns control changes into short byte frames sent through
 * NightLightApplication's bleHelper.sendTransparency, and copies state that arrives as EventBus
 * Messages back into its widgets. On resume it queries the settings, then queries the ticker 500
 * ms later. On kNaught devices each ticker update in turn triggers a white-noise query. The index
 * fields are the shared state: listeners and onMessageEvent write them, and the sync methods read
 * them to build frames. Before code sets a SegmentView it detaches the listener, so shown state is
 * not sent back. Subclasses supply the light types, the default light duration and the visibility
 * of optional rows.
 */
package com.cynevel.nightlight.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cynevel.nightlight.ClockActivity;
import com.cynevel.nightlight.NightLightApplication;
import com.cynevel.nightlight.R;
import com.cynevel.nightlight.model.ConfigModel;
import com.cynevel.nightlight.model.TFMusic;
import com.cynevel.nightlight.utils.RunningInfo;
import com.cynevel.nightlight.widget.SegmentView;
import com.cynevel.nightlight.widget.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every frame built here has the same layout: two header bytes, a length byte equal to the array
 * length minus 2, a command byte, payload bytes, and a last byte holding the inverted sum of bytes
 * from index 2 up to that last byte.
 */
abstract public class BaseSettingFragment extends Fragment{

    /**
     * Inflated once and reused for the fragment's lifetime, so the listeners and the EventBus
     * registration are set up only one time.
     */
    View view;

    TextView module_title;
    TextView tv_ticker_duration;
    TextView tv_time_label;

    int timeFormatIndex = 0;
    int displayIndex = 0;
    int temperatureUnitIndex = 0;
    int lightTypeIndex = 0;
    /**
     * Holds the current choice per control; segment positions map straight to these indices, and
     * syncSetting, syncLight and syncWhiteNoise send them as payload bytes.
     */
    public int lightDuration = 30;
    /**
     * Ticker length in minutes, kept in 1 to 60 by the picker and the ticker message; startTicker
     * sends it as one byte.
     */
    int tickerDuration = 30;
    /**
     * Shared by both seek bars: each progress change stores whether the user caused it, and
     * onStopTrackingTouch sends a frame only when it did. A programmatic setProgress sets it to
     * false.
     */
    Boolean isFromUser = false;
    OptionsPickerView mPicker;
    int lightDurationIndex = 0;
    int broadcaseIndex = 0;
    /**
     * 0 to 3 come from the segments, 4 and 5 from the previous and next buttons, and incoming
     * values above 9 are clamped to 9.
     */
    int whiteNoiseIndex = 0;
    /**
     * Copied from TFMusic.tfCardStatus; 1 enables the song buttons, and 0 makes a tap on the TF
     * segment show a toast.
     */
    int tfStatus;
    SegmentView segment_timeformat;
    SegmentView segment_display;
    SegmentView segment_temperture;
    /**
     * Stays null when lightTypes() returns an empty array, which is why later code checks it
     * first.
     */
    SegmentView segment_lighttype;
    SegmentView segment_duration;
    SegmentView segment_broadcase;
    SegmentView segment_tickerdown;
    SegmentView segment_whitenoise;
    Switch switch_voicecontrol;
    SeekBar seekbar_duration;
    SeekBar seekbar_volume;
    Button prewsong;
    Button nextsong;
    LinearLayout ll_prewnext;
    RelativeLayout rl_tf;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the cached view may still be attached to the old container, and a view
        // can have only one parent, so it is detached before being returned.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_setting_base, null);
            initView();
            // Registration happens only with the first inflation, matching the single unregister
            // in onDestroy.
            registerEventBusListener();
        }else{
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if(viewGroup != null)
                viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings query goes out at once; the ticker query is posted on this thread's looper
        // to run 500 ms later.
        fetchSetting();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTicker();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        unRegisterEventBusListener();
        super.onDestroy();
    }

    // Frames: 0x5A 0xA5, length, command, payload..., checksum (inverted byte sum from index 2)
    protected void fetchSetting(){
        // The length byte is set to 3 below, covering the length, the command 6 and the checksum.
        // Checksum: 3 + 6 = 9, and ~9 = 0xF6.
        byte[] cmd = {
                (byte) 0x5a,
                (byte) 0xa5,
                0x0,
                6,
                0
        };
        cmd[2] = 3;
        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void fetchTicker(){
        // last byte is the precomputed checksum
        byte[] cmd = {(byte)90,(byte)0xA5,3, 7, (byte) 0xF5};
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    /**
     * Called from the ticker branch of onMessageEvent on kNaught devices; the TFMusic state is
     * applied in the kNotifyForWhiteNoise branch.
     */
    protected void fetchWhiteNoise(){
        byte[] cmd = {(byte)90,(byte)0xA5, 3, 15, (byte) 0xF5};
        byte checksum = 0;
        for (int i = 2; i < cmd.length; i++) {
            checksum += cmd[i];
        }
        checksum = (byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void initView(){
        View back = view.findViewById(R.id.top_left_value);
        back.setOnClickListener(listener);
        module_title = view.findViewById(R.id.module_title);
        module_title.setText(R.string.setting);

        Button more = view.findViewById(R.id.top_right_btn);
        more.setText(getString(R.string.more));
        more.setVisibility(View.INVISIBLE);
        more.setOnClickListener(listener);

        segment_timeformat = view.findViewById(R.id.segment_timeformat);
        segment_timeformat.initWithTitles(new String[]{getString(R.string.hr24), getString(R.string.hr12)});
        segment_timeformat.setOnSegmentViewClickListener(segmentListener);

        segment_display = view.findViewById(R.id.segment_display);

        // Robot devices have no temperature unit row, and the second display option reads as time
        // and date instead of the other label.
        if (RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kRobot) {
            View layout_temperatureunit = view.findViewById(R.id.rl_temperature_unit);
            layout_temperatureunit.setVisibility(View.GONE);
            segment_display.initWithTitles(new String[]{getString(R.string.timeonly), getString(R.string.timeanddate)});
        } else {
            segment_display.initWithTitles(new String[]{getString(R.string.timeonly), getString(R.string.recombination)});
        }

        segment_display.setOnSegmentViewClickListener(segmentListener);

        segment_temperture = view.findViewById(R.id.segment_temperture);
        segment_temperture.initWithTitles(new String[]{getString(R.string.centigrade), getString(R.string.fahrenheit)});
        segment_temperture.setOnSegmentViewClickListener(segmentListener);


        view.findViewById(R.id.rl_ticker).setOnClickListener(listener);

        tv_ticker_duration = view.findViewById(R.id.tv_ticker_duration);
        tv_ticker_duration.setText(String.format(getString(R.string.minduration), tickerDuration));

        view.findViewById(R.id.bt_end).setOnClickListener(listener);
        view.findViewById(R.id.bt_start).setOnClickListener(listener);
        switch_voicecontrol = view.findViewById(R.id.switch_voicecontrol);
        switch_voicecontrol.setOnCheckedChangeListener(checkedChangeListener);
        // An empty type list hides the whole light section and leaves segment_lighttype null.
        String[] types = lightTypes();
        if(types.length > 0){
            segment_lighttype = view.findViewById(R.id.segment_lighttype);
            segment_lighttype.initWithTitles(lightTypes());
            segment_lighttype.setOnSegmentViewClickListener(segmentListener);
        }else{
            view.findViewById(R.id.layout_light).setVisibility(View.GONE);
        }
        segment_duration = view.findViewById(R.id.segment_duration);
        // No click listener is attached here; showPreferData is what attaches segmentListener to
        // this control.
        segment_duration.initWithTitles(new String[]{getString(R.string.off), String.format(getString(R.string.minduration), 30), String.format(getString(R.string.minduration), 60), getString(R.string.on)});
        segment_broadcase = view.findViewById(R.id.segment_broadcase);
        segment_broadcase.initWithTitles(new String[]{getString(R.string.off), getString(R.string.allbroadcast), getString(R.string.daytimebroadcast)});
        segment_broadcase.setOnSegmentViewClickListener(segmentListener);


        segment_tickerdown = view.findViewById(R.id.segment_tickerdown);
        segment_tickerdown.initWithTitles(new String[]{getString(R.string.cancel), getString(R.string.start)});
        segment_tickerdown.setOnSegmentViewClickListener(segmentListener);
        // An index of -1 starts with neither cancel nor start highlighted.
        segment_tickerdown.setSelectedIndex(-1);

        tv_time_label = view.findViewById(R.id.tv_time_label);
        tv_time_label.setText(String.format(getString(R.string.minduration), 0));
        seekbar_duration = view.findViewById(R.id.seekbar_duration);
        // The duration bar starts disabled and is enabled only when a light type other than index
        // 0 is chosen or reported.
        seekbar_duration.setEnabled(false);
        seekbar_duration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_time_label.setText(String.format(getString(R.string.minduration), progress));
                // Reaching 0 falls back to light type 0 and locks the bar. That matches the state
                // set when segment 0 is tapped.
                if(progress == 0){
                    if(segment_lighttype != null)
                        segment_lighttype.setSelectedIndex(0);
                    seekbar_duration.setEnabled(false);
                }
                isFromUser = fromUser;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A frame is sent on release rather than on each step, so dragging sends one
                // syncLight instead of one per progress value.
                if(isFromUser){
                    syncLight();
                }

            }
        });

        rl_tf = view.findViewById(R.id.rl_tf);
        segment_whitenoise = view.findViewById(R.id.segment_whitenoise);
        // Five positions: off, three built-in sounds at 1 to 3, and TF at index 4. Tapping TF only
        // checks for the card; playback on it is chosen with the previous and next buttons.
        segment_whitenoise.initWithTitles(new String[]{
                getString(R.string.off),
                "SP01",
                "SP02",
                "SP03",
                "TF"
        });
        segment_whitenoise.setOnSegmentViewClickListener(segmentListener);

        ll_prewnext = view.findViewById(R.id.ll_prewnext);
        prewsong = view.findViewById(R.id.bt_prewsong);
        nextsong = view.findViewById(R.id.bt_nextsong);
        prewsong.setOnClickListener(listener);
        nextsong.setOnClickListener(listener);

        seekbar_volume = view.findViewById(R.id.seekbar_volume);
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                isFromUser = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isFromUser) {
                    // The bar's progress is sent plus one, so progress 0 goes out as volume 1.
                    syncVolume();
                }
            }
        });

        // The subclass returns a View visibility constant, which is passed straight to
        // setVisibility.
        view.findViewById(R.id.ll_voice_control).setVisibility(isVoiceControlVisiable());
        view.findViewById(R.id.ll_voice_broadcast).setVisibility(isVoiceBroatcastVisisable());
        view.findViewById(R.id.ll_whitenoise).setVisibility(isWhiteNoiseVisiable());

    }

    /**
     * Applies stored time format and light duration choices without sending them. Each listener is
     * removed around setSelectedIndex, so a selection that notifies the listener cannot send a
     * sync frame.
     */
    public void showPreferData(int fIndex, int dIndex){

        timeFormatIndex = fIndex;
        segment_timeformat.setOnSegmentViewClickListener(null);
        segment_timeformat.setSelectedIndex(fIndex);
        segment_timeformat.setOnSegmentViewClickListener(segmentListener);

        lightDurationIndex = dIndex;
        segment_duration.setOnSegmentViewClickListener(null);
        segment_duration.setSelectedIndex(dIndex);
        segment_duration.setOnSegmentViewClickListener(segmentListener);
    }

    /**
     * Used by syncLight as the duration byte when light type is 0, and as the starting bar
     * progress when another type is tapped.
     */
    abstract public int lightdefaultDuration();
    abstract public String[] lightTypes();
    abstract public int isVoiceControlVisiable();
    abstract public int isVoiceBroatcastVisisable();
    abstract public int isWhiteNoiseVisiable();
    protected void showRepeatPickerView() {
        // Returns early when the picker is already open, so repeated taps on the ticker row do not
        // stack dialogs.
        if(mPicker != null && mPicker.isShowing()) return;
        final List minuteList = new ArrayList();
        for(int i = 1; i <= 60; i++){
            minuteList.add(i);
        }
        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is a 0-based index into the 1 to 60 list, so index 29 means 30 minutes.
                // The choice is only stored and shown; startTicker sends it later.
                tickerDuration = options1 + 1;
                tv_ticker_duration.setText(String.format(getString(R.string.minduration), minuteList.get(options1)));
            }

            @Override
            public void onOptionsChaged(int options1, int options2, int options3, View v) {

            }


        });
        builder.setTitleText(getString(R.string.ticker));
        builder.setLabels(getString(R.string.min)+"  ", "", "");
        builder.setCyclic(false, false, false);
        builder.setOutSideCancelable(true);
        mPicker = builder.build();
        mPicker.setPicker(minuteList);
        // Opens on the current value; for example, tickerDuration 30 selects index 29.
        mPicker.setSelectOptions(tickerDuration - 1);
        mPicker.show();
    }

    protected void startTicker(){

        // Frame 5A A5 04 04 minutes checksum. For 30 minutes: 4 + 4 + 30 = 38 (0x26), and ~0x26 =
        // 0xD9.
        byte[] cmd = {
                (byte) 0x5a,
                (byte) 0xa5,
                0x0,
                0x4,
                (byte)tickerDuration,
                0
        };
        cmd[2] = 4;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void endTicker(){

        // Same command as startTicker with 0 minutes as the payload; checksum ~(4 + 4) = 0xF7.
        byte[] cmd = {
                (byte) 0x5a,
                (byte) 0xa5,
                0x0,
                0x4,
                0,
                0
        };
        cmd[2] = 4;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    public void syncSetting() {

        // Segment index 1 means 12-hour; any other index sends 24.
        int hour = timeFormatIndex == 1 ? 12 : 24;


        // Nine bytes: header, length 7, command 3, then hour, display, temperature unit and
        // broadcast index. For 24-hour with all other indices 0: 7 + 3 + 24 = 34 (0x22), and the
        // checksum is 0xDD.
        byte[] cmd = new byte[9];
        cmd[0] = 0x5a;
        cmd[1] = (byte) 0xa5;
        cmd[2] = (byte) 0x0;
        cmd[3] = 0x3;
        cmd[4] = (byte)hour;
        cmd[5] = (byte)displayIndex;
        cmd[6] = (byte)temperatureUnitIndex;
        cmd[7] = (byte)broadcaseIndex;
        cmd[8] = 0;

        // The length is written after the payload, but before the checksum loop, which must
        // include it.
        cmd[2] = 0x07;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void syncLight(){

        byte[] cmd = new byte[7];
        cmd[0] = 0x5a;
        cmd[1] = (byte) 0xa5;
        cmd[2] = (byte) 0x0;
        cmd[3] = 8;
        cmd[4] = (byte)lightTypeIndex;
        // Type 0 always sends the subclass default duration, whatever the bar shows; other types
        // send the bar progress in minutes.
        cmd[5] = (byte) (lightTypeIndex == 0 ?  lightdefaultDuration() : seekbar_duration.getProgress());
        cmd[6] = 0;
        cmd[2] = 5;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void syncVolume(){

        byte[] cmd = new byte[6];
        cmd[0] = 0x5a;
        cmd[1] = (byte) 0xa5;
        cmd[2] = (byte) 0x0;
        cmd[3] = 16;
        // The bar is 0-based while the volume sent is 1-based; onMessageEvent subtracts 1 when it
        // applies an incoming volume.
        cmd[4] = (byte) (seekbar_volume.getProgress() + 1);
        cmd[5] = 0;
        cmd[2] = 4;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected void syncWhiteNoise(){

        byte[] cmd = new byte[6];
        cmd[0] = 0x5a;
        cmd[1] = (byte) 0xa5;
        cmd[2] = (byte) 0x0;
        cmd[3] = 14;
        // The payload is the raw whiteNoiseIndex: 0 for off, 1 to 3 for built-in sounds, or the 4
        // and 5 set by the song buttons.
        cmd[4] = (byte) whiteNoiseIndex;
        cmd[5] = 0;
        cmd[2] = 4;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    private void syncBroadcase() {

        byte[] cmd = new byte[6];
        cmd[0] = 0x5a;
        cmd[1] = (byte) 0xa5;
        cmd[2] = (byte) 0x0;
        cmd[3] = 14;
        cmd[4] = (byte) broadcaseIndex;
        cmd[5] = 0;
        cmd[2] = 4;

        byte checksum = 0;
        for (int i = 2; i < cmd.length - 1; i++) {
            checksum += cmd[i];
        }
        checksum =(byte) (~checksum);
        cmd[cmd.length - 1] = checksum;
        NightLightApplication.getApplication().bleHelper.sendTransparency(cmd);
    }

    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The switch can only express on or off, so it maps to broadcast index 1 or 0. An
            // index of 2 from segment_broadcase is overwritten when it is toggled.
            broadcaseIndex = isChecked ? 1 : 0;
            syncSetting();
        }
    };

    protected SegmentView.onSegmentViewClickListener segmentListener = new SegmentView.onSegmentViewClickListener() {

        @Override
        public void onSegmentViewClick(View v, int position) {
            // A segment's clickable view is a child of the SegmentView, so the parent's id tells
            // which control was tapped.
            int parentViewId = ((View) v.getParent()).getId();
            if (parentViewId == R.id.segment_timeformat) {
                timeFormatIndex = position;
                syncSetting();

                // notify listeners that the time format changed
                Message message = Message.obtain(null, ClockActivity.kNotifyForTimeFormat, timeFormatIndex, 0);
                EventBus.getDefault().post(message);
            } else if (parentViewId == R.id.segment_display) {
                displayIndex = position;
                syncSetting();
            } else if (parentViewId == R.id.segment_temperture) {
                temperatureUnitIndex = position;
                syncSetting();
            } else if (parentViewId == R.id.segment_lighttype) {
                lightTypeIndex = position;
                // Type 0 locks the bar at 0. setProgress(0) also runs onProgressChanged, which
                // selects type 0 again and keeps isFromUser false.
                if(position == 0) {
                    seekbar_duration.setEnabled(false);
                    seekbar_duration.setProgress(0);
                    tv_time_label.setText(String.format(getString(R.string.minduration), 0));
                }else{
                    seekbar_duration.setEnabled(true);
                    seekbar_duration.setProgress(lightdefaultDuration());
                }
                syncLight();
            } else if (parentViewId == R.id.segment_duration) {
                lightDurationIndex = position;
                syncSetting();
            } else if (parentViewId == R.id.segment_broadcase) {
                broadcaseIndex = position;
                syncSetting();
            } else if (parentViewId == R.id.segment_tickerdown) {
                if(position == 0) {
                    endTicker();
                }else{
                    startTicker();
                }
            } else if (parentViewId == R.id.segment_whitenoise) {
                // TF (index 4) sends nothing from here; the toast appears only when tfStatus is 0.
                if(position == 4){
                    if(tfStatus == 0){
                        Toast.makeText(getContext(), getString(R.string.check_tf_exist), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The guard skips negative positions, so no frame is sent for a deselected
                // segment.
                if(position >= 0) {
                    if (position == 0) {
                        // Volume only matters while a sound plays, so position 0 (off) locks the
                        // volume bar.
                        seekbar_volume.setEnabled(false);
                    } else {
                        seekbar_volume.setEnabled(true);
                    }
                    whiteNoiseIndex = position;
                    syncWhiteNoise();
                }
            }

        }
    };


    protected View.OnClickListener listener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.top_left_value) {
                getActivity().finish();
            }
            else if(v.getId() == R.id.rl_ticker){
                showRepeatPickerView();
            }
            else if (v.getId() == R.id.bt_start) {
                startTicker();
            }
            else if(v.getId() == R.id.bt_end){
                endTicker();
            }else if(v.getId() == R.id.bt_prewsong){

                // Song buttons select the TF segment without firing segmentListener, so the
                // position-4 branch, which returns without sending, is bypassed. They send 4 for
                // previous and 5 for next.
                segment_whitenoise.setOnSegmentViewClickListener(null);
                segment_whitenoise.setSelectedIndex(4);
                segment_whitenoise.setOnSegmentViewClickListener(segmentListener);
                seekbar_volume.setEnabled(true);
                whiteNoiseIndex = 4;
                syncWhiteNoise();
            }else if(v.getId() == R.id.bt_nextsong){
                segment_whitenoise.setOnSegmentViewClickListener(null);
                segment_whitenoise.setSelectedIndex(4);
                segment_whitenoise.setOnSegmentViewClickListener(segmentListener);
                seekbar_volume.setEnabled(true);
                whiteNoiseIndex = 5;
                syncWhiteNoise();
            }
        }
    };


    /**
     * MAIN thread mode lets each branch touch widgets directly, whatever thread posted the
     * Message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Message message) {
        switch (message.what){
            // device configuration
            case ClockActivity.kNotifyForSetting:{
                ConfigModel model = (ConfigModel)message.obj;

                timeFormatIndex = model.timeFormat;
                displayIndex = model.displayModel;
                // Only two temperature segments exist, so any larger unit is clamped to index 1.
                if(model.temperatureUnit > 1){
                    model.temperatureUnit = 1;
                }
                temperatureUnitIndex = model.temperatureUnit;
                lightTypeIndex = model.statusType;

                Boolean lightEnd = false;
                // A duration of -1 locks the bar only on kDragon and kNaught. lightEnd then stops
                // the type check below from enabling it again. Other device types keep the current
                // bar state.
                if(model.lightDuration == -1){
                    if(RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kDragon ||
                            RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                        seekbar_duration.setEnabled(false);
                        lightEnd = true;
                    }
                }else{
                    seekbar_duration.setProgress(model.lightDuration);
                }
                if(segment_lighttype != null) {
                    segment_lighttype.setOnSegmentViewClickListener(null);
                    segment_lighttype.setSelectedIndex(lightTypeIndex);
                    segment_lighttype.setOnSegmentViewClickListener(segmentListener);
                    if (lightTypeIndex == 0) {
                        seekbar_duration.setEnabled(false);
                    } else if(!lightEnd){
                        seekbar_duration.setEnabled(true);
                    }
                }

                broadcaseIndex = model.voiceType;
                switch_voicecontrol.setOnCheckedChangeListener(null);
                // Any broadcast index above 0 shows the switch as on. The listener is detached so
                // this does not call syncSetting.
                switch_voicecontrol.setChecked(broadcaseIndex > 0);
                switch_voicecontrol.setOnCheckedChangeListener(checkedChangeListener);

                segment_broadcase.setOnSegmentViewClickListener(null);
                segment_broadcase.setSelectedIndex(broadcaseIndex);
                segment_broadcase.setOnSegmentViewClickListener(segmentListener);


                segment_timeformat.setOnSegmentViewClickListener(null);
                segment_timeformat.setSelectedIndex(timeFormatIndex);
                segment_timeformat.setOnSegmentViewClickListener(segmentListener);

                segment_display.setOnSegmentViewClickListener(null);
                segment_display.setSelectedIndex(displayIndex);
                segment_display.setOnSegmentViewClickListener(segmentListener);

                segment_temperture.setOnSegmentViewClickListener(null);
                segment_temperture.setSelectedIndex(temperatureUnitIndex);
                segment_temperture.setOnSegmentViewClickListener(segmentListener);

            }
            break;

            // ticker remaining seconds
            case ClockActivity.kNotifyForTicker: {
                // arg1 is the remaining ticker time in seconds.
                int second = message.arg1;
                // 0 means no ticker is running: the label shows the 30-minute default (1800 s),
                // both segments go to index 0, and the end button is disabled.
                if (second == 0) {
                    second = 30 *60;
                    segment_duration.setSelectedIndex(0);
                    segment_tickerdown.setSelectedIndex(0);
                    view.findViewById(R.id.bt_end).setEnabled(false);
                }else {
                    view.findViewById(R.id.bt_end).setEnabled(true);
                }

                int minutes = second / 60;
                tv_ticker_duration.setText(String.format(getString(R.string.minduration), minutes));
                // The picker offers 1 to 60 minutes, so the duration it opens on and start sends
                // stays in that range.
                tickerDuration = Math.max(1, Math.min(minutes, 60));
                if (RunningInfo.getSingleton().getDeviceType() == RunningInfo.DeviceTypeEnum.kNaught) {
                    this.fetchWhiteNoise();
                }
            }
                break;

            // white noise / TF card state
            case ClockActivity.kNotifyForWhiteNoise:{
                TFMusic tfMusic = (TFMusic)message.obj;
                whiteNoiseIndex = tfMusic.playIndex;
                // The device volume is 1-based; subtracting 1 matches the +1 in syncVolume.
                seekbar_volume.setProgress(tfMusic.volume - 1);
                tfStatus = tfMusic.tfCardStatus;
                if (tfStatus == 1) {
                    prewsong.setEnabled(true);
                    nextsong.setEnabled(true);
                } else {
                    prewsong.setEnabled(false);
                    nextsong.setEnabled(false);
                }
                if (whiteNoiseIndex > 0) {
                    seekbar_volume.setEnabled(true);
                } else {
                    seekbar_volume.setEnabled(false);
                }

                // Indices 0 to 3 match a segment directly; anything higher is a TF track, shown on
                // segment 4, and capped at 9. For example, 12 selects TF and stores 9.
                if (whiteNoiseIndex <=3){
                    segment_whitenoise.setOnSegmentViewClickListener(null);
                    segment_whitenoise.setSelectedIndex(whiteNoiseIndex);
                    segment_whitenoise.setOnSegmentViewClickListener(segmentListener);

                }  else {
                    segment_whitenoise.setOnSegmentViewClickListener(null);
                    segment_whitenoise.setSelectedIndex(4);
                    segment_whitenoise.setOnSegmentViewClickListener(segmentListener);
                    if (whiteNoiseIndex > 9) {
                        whiteNoiseIndex = 9;
                    }
                }

            }
            break;
        }

    }

    /**
     * Called only from the first onCreateView.
     */
    public void registerEventBusListener(){
        EventBus.getDefault().register(this);
    }

    /**
     * Called from onDestroy, after which this fragment no longer receives Messages.
     */
    public void unRegisterEventBusListener() {
        EventBus.getDefault().unregister(this);
    }

}
