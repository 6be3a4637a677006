/*
 * The activity shows a bar of fragment tabs and keeps a Bluetooth LE link to the device whose
 * advertised name arrives in the launch intent. Each resume while disconnected checks that
 * Bluetooth is on, location permission and GPS, then scans; the first matching advertisement stops
 * the scan and connects 200 ms later through the application's shared bleHelper. The helper
 * reports back through rxhandler, and a new connection is answered by sending the phone's time.
 * When the device replies with command 0x01, the activity sends its fetch packets one after
 * another. Replies with alarms, settings, countdown and training data are parsed into model
 * objects and posted on the default EventBus as Messages whose what is one of the kNotifyFor
 * constants.
 */
package com.cynevel.nightlight;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.cynevel.nightlight.btsmart.BleUartHelper;
import com.cynevel.nightlight.model.AlarmData;
import com.cynevel.nightlight.model.ConfigModel;
import com.cynevel.nightlight.model.TrainData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class TaoClockActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private static final int REQUEST_LOCATION_PERMISSION = 1001;
    /**
     * Request code for the location settings screen opened from the GPS dialog, matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Passed to requestPermissions in checkPermissions when fine location is not yet granted.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    public FragmentManager fragmentManager;
    private FragmentTabHost mTabHost;
    /**
     * Index of the selected tab and of the tab selected before it, both kept up to date by
     * tabChangeListener.
     */
    private int CurrentTab,LastTab;
    /**
     * Holds the delayed second syncTime scheduled after a connect; it is cancelled when the device
     * answers with command 0x01, on a newer connect, and in onDestroy.
     */
    private Timer timer;
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // LastTab moves only when the index really changes, so selecting the current tab again
            // keeps the earlier previous tab.
            if(mTabHost.getCurrentTab()!=CurrentTab){
                LastTab = CurrentTab;
            }
            CurrentTab = mTabHost.getCurrentTab();
        }
    };
    private static final int REQUEST_ENABLE_BT = 1;
    protected long mScanPeriodMillis = 20000;
    private static Handler mHandler = new Handler();
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Advertised name to connect to; both scan callbacks compare each result against it, and
     * initTab and the training parser branch on it.
     */
    private String deviceName = "";
    private boolean is24HourFormat = false;
    /**
     * Set while a scan runs; it stops scanLeDevice(true) from starting a second scan and makes the
     * callbacks ignore results that arrive after the scan was stopped.
     */
    private boolean isScaning = false;
    /**
     * Values for Message.what on EventBus posts; the payload travels in obj, or in arg1 for
     * connect state and countdown.
     */
    public static final int kNotifyForClock = 0x0a;
    public static final int kNotifyForSetting = 0x0b;
    public static final int kNotifyForConnect = 0x0c;
    public static final int kNotifyForTicker = 0x0d;
    public static final int kNotifyForTrain = 0x0e;
    public static final int kNotifyForTimeFormat = 0x0f;
    /**
     * Values carried in arg1 of kNotifyForConnect messages.
     */
    public static final int kBleConnecting = 0x00;
    public static final int kBleConnected = 0x01;
    public static final int kBleDisconnected = 0x02;

    //scan设备
    private ScanCallback scanCallback = null;

    /**
     * Installed as the application's rxHandler in onCreate and cleared in onDestroy. It runs on
     * the main thread because the activity is built there; what 100 carries a received packet, and
     * what 101 carries a Boolean connection state.
     */
    private Handler rxhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                byte[] packet = (byte[]) msg.obj;
                if (packet != null) {
                    didReceiveBleData(packet);
                }
            } else if (msg.what == 101) {
                // On a lost link the helper is torn down, subscribers get kBleDisconnected, and
                // scanning restarts so the device is found again once it advertises.
                if (!(Boolean) msg.obj) {
                    NightLightApplication.getApplication().bleHelper.onDestroy();
                    Message msgs = Message.obtain(null, kNotifyForConnect, kBleDisconnected, 0);
                    EventBus.getDefault().post(msgs);
                    scanLeDevice(true);
                } else {
                    // The time is sent twice after a connect, at 500 ms on this thread and at 1300
                    // ms on the Timer's thread. The second send is dropped if a 0x01 reply cancels
                    // the timer first; the first cannot be cancelled.
                    Message msgs = Message.obtain(null, kNotifyForConnect, kBleConnected, 0);
                    EventBus.getDefault().post(msgs);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncTime();
                        }
                    }, 500);

                    // Cancels a timer left from an earlier connect so that only one delayed send
                    // is pending.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            syncTime();
                        }
                    }, 1300);

                }
            }
        }
    };

    /**
     * Legacy scan path, used below API 21 or when the adapter returns no BluetoothLeScanner.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
                    String name = null;
                    if (device.getName() != null) {
                        name = device.getName();
                    } else {
                        // When the device has no cached name, the name is taken from the raw
                        // advertisement bytes.
                        name = BleUartHelper.parseDeviceName(scanRecord);
                    }
                    // The scan is stopped before connecting, and the connect is posted 200 ms
                    // later on the main looper, because this callback does not run there.
                    if (name!=null&&name.equals(deviceName) && isScaning) {
                        scanLeDevice(false);
                        Log.i("",device.toString());
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override public void run() {

                                        NightLightApplication.getApplication().bleHelper.connectDevice(device);
                                    }
                                }, 200);
                    }

                }
            };

    protected UUID[] uuidFilter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);
        fragmentManager = getSupportFragmentManager();
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, fragmentManager, R.id.contentLayout);
        mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
        mTabHost.setOnTabChangedListener(tabChangeListener);
        String blename = getIntent().getStringExtra("blename");
        // A missing or empty extra keeps the initial deviceName.
        if (blename != null && blename.length() > 0) {
            deviceName = blename;
        }
        initTab();
        NightLightApplication.getApplication().rxHandler = rxhandler;
        BluetoothManager btMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = btMgr.getAdapter();

    }

    /**
     * Stops with a toast when Bluetooth is off, so no scan starts until a later resume. Granted
     * permissions go straight to onPermissionGranted, and missing ones are requested together in a
     * single call.
     */
    private void checkPermissions() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                mPermissionList.add(permission);

            }
        }
        if (!mPermissionList.isEmpty()) {
            String[] str = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, str, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * From API 23 a scan here also needs GPS on. The dialog cannot be dismissed: Cancel finishes
     * the activity, and Settings opens the location screen, whose return is handled in
     * onActivityResult.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent,REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                } else {
                    //扫描设备列表
                    scanLeDevice(true);
                }
                break;
        }
    }

    /**
     * Returns false when no location service is available, so that case is treated like GPS being
     * off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null)
            return false;

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	private void initTab() {
        // Removes existing tabs first, so calling this again does not add duplicates.
        mTabHost.clearAllTabs();
		// The tab count comes from the text array, so the image array and each fragment array must
		// have at least that many entries.
		int tabCount = TabDb.getTabsTxt().length;
		for (int i = 0; i < tabCount; i++) {
			View v = getLayoutInflater().inflate(R.layout.main_tab_item, null);
			ImageView tabImage = v.findViewById(R.id.tab_image);
			TextView tabName = v.findViewById(R.id.tab_name);
			tabImage.setImageResource(TabDb.getTabsImg()[i]);
			tabName.setText(TabDb.getTabsTxt()[i]);
			// Each branch compares deviceName to choose the fragment array behind the tab; a tab
			// is added only when one of the branches matches.
			if (deviceName.equals("")) {
				mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i)
						.setIndicator(v), TabDb.getFragments()[i], null);
			} else if (deviceName.equals("")) {
				mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i)
						.setIndicator(v), TabDb.getMagicFragments()[i],
						null);
			} else if (deviceName.equals("")) {
				mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i)
						.setIndicator(v), TabDb.getDragonFraments()[i],
						null);
			}
		}
		// Selecting tab 0 fires tabChangeListener, which sets CurrentTab.
		mTabHost.setCurrentTab(0);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Each resume while disconnected restarts the permission and scan chain and posts
        // kBleConnecting. A scan already running is not started twice because of the isScaning
        // guard.
        if (!NightLightApplication.getApplication().bleHelper.isConnected()) {
            checkPermissions();
            Message msgs = Message.obtain(null, kNotifyForConnect, kBleConnecting, 0);
            EventBus.getDefault().post(msgs);
        }
    }

    @Override
    public void onDestroy() {
        // Order matters: the scan is stopped and the pending time send cancelled before the helper
        // is released. rxHandler is cleared so that late callbacks do not reach this destroyed
        // activity.
        if (isScaning) {
            scanLeDevice(false);
        }
        if (timer != null) {
            timer.cancel();
        }
        NightLightApplication.getApplication().bleHelper.onDestroy();
        NightLightApplication.getApplication().rxHandler=null;
        super.onDestroy();
    }

    /**
     * Framed like syncTime: index 2 holds the length minus two, and the last byte holds the
     * inverted byte sum.
     */
    private void fetchSetting() {
        byte[] packet = new byte[]{
        };
        packet[2] = (byte) (packet.length - 2);
        byte sum = 0;
        for (int i = 2; i < packet.length; i++) {
            sum += packet[i];
        }
        packet[packet.length - 1] = (byte) (~sum);
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    private void fetchAlarm() {
        byte[] packet = new byte[]{
        };
        packet[2] = (byte) (packet.length - 2);
        byte sum = 0;
        for (int i = 2; i < packet.length; i++) {
            sum += packet[i];
        }
        packet[packet.length - 1] = (byte) (~sum);
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    /**
     * Sent exactly as written, with no length or checksum step.
     */
    private void fetchTrain() {
        byte[] packet = new byte[]{
        };
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    private void fetchVersion() {
        byte[] packet = new byte[]{
        };
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    /**
     * A frame starts with 0x5A 0xA5, then a length byte and a command byte. Packets shorter than
     * four bytes or with another header are ignored, and len is read as a signed byte.
     */
    public void didReceiveBleData(byte[] packet) {
        Log.i("",BleUartHelper.hexString(packet));
        if (packet.length < 4) {
            return;
        }
        if (packet[0] == (byte) 0x5a && packet[1] == (byte) 0xa5) {
            int len = packet[2];
            int cmd = packet[3];
            // Command 0x01 is the device's answer to the time sync. The pending timer resend is
            // dropped, and the settings, alarm and training requests go out 200 ms apart, at 200,
            // 400 and 600 ms.
            if (cmd == (byte) 0x01) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchSetting();
                    }
                }, 200);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchAlarm();
                    }
                }, 400);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchTrain();
                    }
                }, 600);
            } else if (cmd == (byte) 0x05) {//同步闹钟
                // Reads up to two 7-byte alarm records starting at index 4: position, repeat,
                // hour, minute, music, on/off and volume. Record i needs index 7i+9, so one alarm
                // needs at least 10 bytes and two need at least 17.
                List<AlarmData> list = new ArrayList<AlarmData>();
                for (int i = 0; i < 2; i++) {
                    if (packet.length <= 7 * i + 9) {
                        break;
                    }
                    byte alarmPosition = packet[7 * i + 4];
                    byte repeat = packet[7 * i + 5];
                    // Repeat values above 3 are clamped to 2. Because the byte is signed, values
                    // 0x80 to 0xFF are negative and pass through unchanged.
                    if(repeat>3){
                        repeat = 2;
                    }
                    byte hour = packet[7 * i + 6];
                    byte minute = packet[7 * i + 7];
                    byte music = packet[7 * i + 8];
                    byte on_off = packet[7 * i + 9];
                    // Volume is optional; it defaults to 1 when the packet ends before index
                    // 7i+10, for example at exactly 10 bytes for the first alarm.
                    byte vol = 1;
                    if(packet.length>10+7*i){
                        vol = packet[7 * i + 10];
                    }
                    AlarmData alarm = new AlarmData();
                    // The order comes from the loop index, not from the position byte read above.
                    alarm.order = i + 1;
                    alarm.repeatType = repeat;
                    alarm.ringType = music;
                    alarm.time = String
                            .format("", hour, minute);
                    alarm.onOff = on_off == 1;
                    alarm.level = vol;
                    list.add(alarm);
                    // A length field below 12 means only one record is sent, so the loop stops
                    // after the first alarm even if more bytes follow.
                    if(len<12)
                    { break;
                    }
                }
                // The list is posted even when it is empty, as happens for a packet shorter than
                // 10 bytes.
                Message msgs = Message.obtain(null, kNotifyForClock, 0, 0);
                msgs.obj = list;
                EventBus.getDefault().post(msgs);
            } else if (cmd == (byte) 0x06) {//配置同步
                // The short settings form needs 8 bytes. When len is above 7, the long form also
                // needs bytes 8 and 9, so at least 10 bytes.
                if (packet.length < 8 || (len > 7 && packet.length < 10)) {
                    return;
                }
                byte hourFormat = packet[4];
                byte lightTime = packet[5];
                byte displayModel = packet[6];
                byte tempUnit = packet[7];
                int timeformat = 0;
                // timeFormat is 1 for 0x0C and 0 otherwise, while is24HourFormat changes only for
                // 0x0C or 0x18 and keeps its old value for any other byte.
                if (hourFormat == 0x0C) {
                    is24HourFormat = false;
                    timeformat = 1;
                } else if(hourFormat==0x18){
                    is24HourFormat = true;
                }
                ConfigModel config = new ConfigModel();
                config.timeFormat = timeformat;
                config.temperatureUnit = tempUnit;
                config.displayModel = displayModel;
                // The long form passes the raw light byte through. The short form maps 0, 30, 60
                // and 0xFF (read as -1) to indexes 0 to 3, and any other value falls to 0.
                if (len > 7) {
                    byte lightEnable = packet[8];
                    byte voiceType = packet[9];
                    config.lightDuration = lightTime;
                    config.statusType = lightEnable;
                    config.voiceType = voiceType;
                } else {
                    int lightTimeDuration = 0;
                    if (lightTime == 0) {
                        lightTimeDuration = 0;
                    } else if (lightTime == 30) {
                        lightTimeDuration = 1;
                    } else if (lightTime == 60) {
                        lightTimeDuration = 2;
                    } else if (lightTime == -1) {
                        lightTimeDuration = 3;
                    }
                    config.lightDuration = lightTimeDuration;
                }
                Message msgs = Message.obtain(null, kNotifyForSetting, 0, 0);
                msgs.obj = config;
                EventBus.getDefault().post(msgs);
            } else if (cmd == (byte) 0x07) {//倒计时
                if (packet.length < 6) {
                    return;
                }
                // The countdown is an unsigned big-endian 16-bit value in bytes 4 and 5; for
                // example 0x01 0x2C gives 256 + 44 = 300, carried in arg1.
                int highByte = (packet[4] & 0xff) << 8;
                int lowByte = (packet[5] & 0xff);

                Message msgs = Message.obtain(null, kNotifyForTicker, highByte | lowByte, 0);
                EventBus.getDefault().post(msgs);
            } else if (cmd == (byte) 0x0a||cmd == (byte)0x09) {//训练模式同步
                if (deviceName.equals("")||deviceName.equals("")) {
                    if (packet.length < 7) {
                        return;
                    }
                    byte hour = packet[4];
                    byte minute = packet[5];
                    byte on_off = packet[6];
                    TrainData data = new TrainData();
                    data.hour = hour;
                    data.minute = minute;
                    data.onOff = on_off;
                    Message msgs = Message.obtain(null, kNotifyForTrain, 0, 0);
                    msgs.obj = data;
                    EventBus.getDefault().post(msgs);
                }else if(deviceName.equals("")){
                    if (packet.length < 8) {
                        return;
                    }
                    byte order = packet[4];
                    byte hour = packet[5];
                    byte minute = packet[6];
                    byte on_off = packet[7];
                    TrainData data = new TrainData();
                    data.order = order;
                    data.hour = hour;
                    data.minute = minute;
                    data.onOff = on_off;
                    Message msgs = Message.obtain(null, kNotifyForTrain, 0, 0);
                    msgs.obj = data;
                    EventBus.getDefault().post(msgs);
                }
            }

        }
    }

    /**
     * Builds a 12-byte frame: header, length, command 0x01, year split into high and low bytes,
     * month, day of month, 24-hour hour, minute, second, and checksum. This may run on the Timer
     * thread as well as the main thread.
     */
    private void syncTime() {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to send months 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day_week = calendar.get(Calendar.DAY_OF_WEEK) ;
        int day_month = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        byte[] packet = new byte[]{
                (byte) 0x5A,
                (byte) 0xA5,
                0,
                (byte) 0x01,
                (byte) (year>>8),
                (byte) (year & 0xff),
                (byte) month,
                (byte) day_month,
                (byte) hour,
                (byte) minute,
                (byte) second,
                0
        };
        // The length byte is 12 - 2 = 10.
        packet[2] = (byte) (packet.length - 2);
        byte sum = 0;
        // Adds bytes from index 2 through the last one, which is still 0 here, with byte
        // wraparound. The inverted sum becomes the checksum; for example, a sum of 0x13 gives
        // ~0x13 = 0xEC.
        for (int i = 2; i < packet.length; i++) {
            sum += packet[i];
        }
        packet[packet.length - 1] = (byte) (~sum);
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    private void fetchTicker() {
        byte[] packet = new byte[]{
        };
        NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the GPS settings screen is handled. If GPS is still off, nothing
        // happens until the next resume.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                scanLeDevice(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts whenever BleUartHelper.isLocationOpen reports true, without looking at
        // the request code or grantResults.
        if (BleUartHelper.isLocationOpen(getApplicationContext()))
        {
            Log.i("BleScan"," request location permission success");
            scanLeDevice(true);
        }

    }

    /**
     * Returns true when any of the listed Build properties, or the network operator name, matches
     * an emulator-like pattern such as Genymotion or google_sdk.
     */
    public boolean isSimulator() {
        Intent phoneIntent = new Intent();
        phoneIntent.setData(Uri.parse(""));
        phoneIntent.setAction(Intent.ACTION_DIAL);
        phoneIntent.resolveActivity(getPackageManager());
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android");
    }

    private void scanLeDevice(final boolean enable) {
        // On API 21 and above the callback is built once, so later stop calls pass the instance
        // that was started.
        if (Build.VERSION.SDK_INT >= 21) {
            if (scanCallback == null) {
                scanCallback =
                        new ScanCallback() {
                            @Override
                            public void onScanResult(int callbackType, final ScanResult result) {
                                super.onScanResult(callbackType, result);

                                final BluetoothDevice bluetoothDevice = result.getDevice();
                                String name = null;
                                if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                                    name = bluetoothDevice.getName();
                                } else {
                                    // Falls back to the raw scan record when the device or its
                                    // cached name is missing, matching the legacy callback's
                                    // logic.
                                    name = BleUartHelper.parseDeviceName(result.getScanRecord().getBytes());
                                }
                                if (name!= null&&name.equals(deviceName) && isScaning) {
                                    scanLeDevice(false);
                                    Log.i("",bluetoothDevice.toString());
                                    new Handler(Looper.getMainLooper()).postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    NightLightApplication.getApplication().bleHelper.connectDevice(bluetoothDevice);
                                                }
                                            }, 200);
                                }
                            }

                            @Override
                            public void onBatchScanResults(List<ScanResult> results) {
                                super.onBatchScanResults(results);
                            }

                            @Override
                            public void onScanFailed(int errorCode) {
                                super.onScanFailed(errorCode);
                            }
                        };
            }
        }

        // Starting while a scan is already running only refreshes the progress indicator. Stopping
        // always issues the stop call and clears isScaning.
        if (enable) {
            setProgressBarIndeterminateVisibility(true);
            if (!isScaning) {
                isScaning = true;
                // Prefers BluetoothLeScanner. On the legacy path, startLeScan's result becomes
                // isScaning, so a failed start leaves the flag false and a later call can try
                // again.
                if (Build.VERSION.SDK_INT >= 21 && mBtAdapter.getBluetoothLeScanner() != null) {
                    mBtAdapter.getBluetoothLeScanner().startScan(scanCallback);
                } else {
                    isScaning = mBtAdapter.startLeScan(mLeScanCallback);
                }
            }
        } else {
            setProgressBarIndeterminateVisibility(false);

            // The stop path chooses its API with the same test as the start path, so the stop
            // reaches the scanner that was started.
            if (Build.VERSION.SDK_INT >= 21 && mBtAdapter.getBluetoothLeScanner() != null) {
                mBtAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            } else {
                mBtAdapter.stopLeScan(mLeScanCallback);
            }
            isScaning = false;
        }
    }

    /**
     * Walks the advertisement's length-prefixed fields; each length byte counts the type byte plus
     * the data. A zero length ends the walk, and a field running past the record returns an empty
     * list.
     */
    private List<UUID> uuidsFromAdvert(byte[] scanRecord) {
        List<UUID> uuids = new ArrayList<>();

        int len;
        for (int offset = 0; offset < scanRecord.length - 1; offset += len) {
            len = scanRecord[offset];
            if (len == 0)
                break;

            // Field length runs past the end of the record
            if (len > scanRecord.length - offset - 1) {
                uuids.clear();
                return uuids;
            }

            int type = scanRecord[offset + 1];
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // remaining starts at len, which includes the type byte, so a field of length
                    // 3 yields one 16-bit value, and a field of length 5 yields two. Each value is
                    // read little-endian; for example, the bytes 0D 18 give 0x180D.
                    for (int remaining = len, start = offset + 2; remaining > 1; remaining -= 2, start += 2) {
                        int uuid16 = scanRecord[start] & 0xff;
                        uuid16 |= (scanRecord[start + 1] & 0xff) << 8;
                        uuids.add(UUID.fromString(String.format("", uuid16)));
                    }
                    break;
                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:
                    // A field of length 17 holds one 128-bit UUID; bytes 8 to 15 form the most
                    // significant half and bytes 0 to 7 the least significant.
                    for (int remaining = len, start = offset + 2; remaining > 15; remaining -= 16, start += 16) {
                        // Little-endian: the upper eight bytes hold the most significant bits
                        long msb = (long) (scanRecord[start + 15] & 0xff) << 56
                                | (long) (scanRecord[start + 14] & 0xff) << 48
                                | (long) (scanRecord[start + 13] & 0xff) << 40
                                | (long) (scanRecord[start + 12] & 0xff) << 32
                                | (long) (scanRecord[start + 11] & 0xff) << 24
                                | (long) (scanRecord[start + 10] & 0xff) << 16
                                | (long) (scanRecord[start + 9] & 0xff) << 8
                                | (long) (scanRecord[start + 8] & 0xff);
                        long lsb = (long) (scanRecord[start + 7] & 0xff) << 56
                                | (long) (scanRecord[start + 6] & 0xff) << 48
                                | (long) (scanRecord[start + 5] & 0xff) << 40
                                | (long) (scanRecord[start + 4] & 0xff) << 32
                                | (long) (scanRecord[start + 3] & 0xff) << 24
                                | (long) (scanRecord[start + 2] & 0xff) << 16
                                | (long) (scanRecord[start + 1] & 0xff) << 8
                                | (long) (scanRecord[start] & 0xff);
                        uuids.add(new UUID(msb, lsb));
                    }
                    break;
                default:
                    break;
            }
            // Adds one for the length byte itself, so the offset moves to the next field's length
            // byte; for example, a field of length 3 advances the offset by 4.
            len++;
        }
        return uuids;
    }

}
