/*
 * Runs a tabbed screen that finds one BLE device by advertised name, connects to it through the
 * application's shared bleHelper, and exchanges framed byte packets with it. onResume starts a
 * chain when no device is connected: check Bluetooth is on, then location services and
 * permissions, then scanLeDevice. A name match stops the scan and connects. Connection results and
 * incoming bytes return through rxhandler, which is installed as the application's rxHandler. On
 * success the clock is synced with syncTime; the device's type 1 reply then triggers staggered
 * fetches. Decoded replies are posted on EventBus as Messages whose what is one of the kNotifyFor
 * codes.
 */
package com.cynevel.nightlight;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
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
import com.cynevel.nightlight.model.TFMusic;
import com.cynevel.nightlight.model.TrainData;
import com.cynevel.nightlight.utils.RunningInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ClockActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	
	/**
	 * Connection states sent as arg1 of kNotifyForConnect messages posted on EventBus: connecting
	 * from onResume, connected or disconnected from rxhandler.
	 */
	public static final int kBleConnecting = 0;
	public static final int kBleConnected = 1;
	public static final int kBleDisconnected = 2;
	
	protected long mScanPeriodMillis = 20000;
	private BluetoothAdapter mBtAdapter = null;
	private static Handler mHandler = new Handler();
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int REQUEST_CODE_OPEN_GPS = 1;
	private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;
	private static final int REQUEST_LOCATION_PERMISSION = 1001;
	public static final int REQUEST_SETTING_PERMINSSION = 887;
	
	/**
	 * Scans compare each advertised name to this exactly. It is set once in onCreate from the
	 * "blename" extra. It also picks the reply layout for type 0x0A packets.
	 */
	private String deviceName = "";
	
	/**
	 * Index of the selected tab and the one selected before it. Only tabChangeListener updates
	 * them.
	 */
	private int CurrentTab;
	private int LastTab;
	
	/**
	 * Message.what codes for EventBus posts. arg1 or obj carry the payload decoded in
	 * didReceiveBleData or the connection state.
	 */
	public static final int kNotifyForClock = 10;
	public static final int kNotifyForSetting = 11;
	public static final int kNotifyForConnect = 12;
	public static final int kNotifyForTicker = 13;
	public static final int kNotifyForTrain = 14;
	public static final int kNotifyForTimeFormat = 15;
	public static final int kNotifyForWhiteNoise = 16;
	
	/**
	 * Retries syncTime 1300 ms after a connect. It is cancelled once the device answers with a
	 * type 1 packet, or on destroy.
	 */
	private Timer timer;
	
	/**
	 * Built lazily by scanLeDevice on Lollipop and later, then reused so that stopScan receives
	 * the same instance passed to startScan.
	 */
	private ScanCallback scanCallback = null;
	
	/**
	 * Returns the UUID service filter for scanning.
	 *
	 * @return the UUIDs to be used as scan filter, or null.
	 */
	protected UUID[] uuidFilter() {
		return null;
	}
	
	private FragmentTabHost mTabHost;
	public FragmentManager fragmentManager;
	private boolean is24HourFormat = false;
	/**
	 * True while a scan this activity started is running. The scan callbacks check it so that
	 * results arriving after a match do not trigger a second connect.
	 */
	private boolean isScaning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		
		// The tab host must be set up before initTab adds tabs, and the rx handler must be
		// installed before any connection result arrives.
		fragmentManager = getSupportFragmentManager();
		mTabHost = findViewById(android.R.id.tabhost);
		mTabHost.setup(this, fragmentManager, R.id.contentLayout);
		mTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
		mTabHost.setOnTabChangedListener(tabChangeListener);
		String tmpName=getIntent().getStringExtra("blename");
		if(tmpName!=null&&tmpName.length()>0){
		    deviceName=tmpName;
		}
		initTab();
		// Lets the application deliver connection results (what 101) and received bytes (what 100)
		// to this activity. onDestroy clears it again.
		NightLightApplication.getApplication().rxHandler = rxhandler;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBtAdapter = bluetoothManager.getAdapter();
	}
	
	// Asks the user to turn on location services
	private void showOpenSettingDialog() {
		// Returning from the location settings screen arrives in onActivityResult under
		// REQUEST_SETTING_PERMINSSION, which runs checkPermission again.
		new android.app.AlertDialog.Builder(ClockActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.notifyTitle)
				.setMessage(R.string.gpsNotifyMsg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, REQUEST_SETTING_PERMINSSION);
						dialogInterface.dismiss();
					}
				}).show();
	}
	
	/**
	 * Scanning starts only when location services are on and both location permissions are held.
	 * Otherwise the user is asked, and a later call finishes the job. onRequestPermissionsResult
	 * does not start the scan itself; the next onResume reaches this method again through
	 * checkEnableBt while no device is connected.
	 */
	public void checkPermission() {
		// Location services must be on before scanning
		if (!BleUartHelper.isLocationOpen(ClockActivity.this)) {
			showOpenSettingDialog();
			return;
		}
		if (ContextCompat.checkSelfPermission(ClockActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(ClockActivity.this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(ClockActivity.this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					REQUEST_LOCATION_PERMISSION);
			
			// The return value of this call is not used.
			ContextCompat.checkSelfPermission(ClockActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			
		} else {
			scanLeDevice(true);
		}
	}
	
	/**
	 * A null adapter is treated like a disabled one, so the enable request is sent in either case.
	 * The result comes back in onActivityResult under REQUEST_ENABLE_BT.
	 */
	private void checkEnableBt() {
		// Ask the system to enable Bluetooth if it is off
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			// Android 6.0+ needs location permission and location services for BLE scanning
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermission();
			} else {
				scanLeDevice(true);
			}
		}
	}
	
	/**
	 * For fine location, a disabled GPS provider on Android 6.0 and later opens a dialog that
	 * cannot be dismissed. Cancel finishes the activity. Settings opens location settings under
	 * REQUEST_CODE_OPEN_GPS, which equals REQUEST_ENABLE_BT, so onActivityResult handles the
	 * return as a Bluetooth-enable result.
	 */
	private void onPermissionGranted(String permission) {
		switch (permission) {
			case Manifest.permission.ACCESS_FINE_LOCATION:
				// On Android 6.0+ GPS must be on as well for the scan to find devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
					new AlertDialog.Builder(ClockActivity.this)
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
											startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
										}
									}).setCancelable(false)
							.show();
				} else {
					scanLeDevice(true);
				}
				break;
		}
	}
	
	
	/**
	 * Checks only the GPS provider, not network location. A missing LocationManager counts as off.
	 */
	private boolean checkGPSIsOpen() {
		LocationManager locationManager
				= (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return false;
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	
	/**
	 * Each tab index takes its icon and label from TabDb and its fragment class from the array for
	 * the current device type. Every fragment array therefore needs at least as many entries as
	 * getTabsTxt. A device type not listed in the switch gets no tabs. Tags are "Fragment0",
	 * "Fragment1" and so on.
	 */
	private void initTab() {
		// Remove existing tabs
		mTabHost.clearAllTabs();
		for (int i = 0; i < TabDb.getTabsTxt().length; i++) {
			View view = getLayoutInflater().inflate(R.layout.main_tab_item, null);
			ImageView image = view.findViewById(R.id.tab_image);
			TextView textView = view.findViewById(R.id.tab_name);
			image.setImageResource(TabDb.getTabsImg()[i]);
			textView.setText(TabDb.getTabsTxt()[i]);
			
			switch (RunningInfo.getSingleton().getDeviceType()) {
				case kTaoqu:
				
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getFragments()[i], null);
					break;
				case kMagic:
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getMagicFragments()[i], null);
					break;
				case kDragon:
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getDragonFraments()[i], null);
					break;
				case kNaught:
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getNaughtyFragment()[i], null);
					break;
				case kTiger:
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getTigerFraments()[i], null);
					break;
				case kRobot:
					mTabHost.addTab(mTabHost.newTabSpec("Fragment" + i).setIndicator(view), TabDb.getRobotFraments()[i], null);
					break;
			}
		}
		// Show the first fragment on start
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * Keeps LastTab when the selection really changes. Re-selecting the current tab leaves LastTab
	 * as it was.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			if (mTabHost.getCurrentTab() != CurrentTab) {
				LastTab = CurrentTab;
			}
			CurrentTab = mTabHost.getCurrentTab();
			
			switch (CurrentTab) {
				case 1:
					break;
			
				default:
					break;
			}
			
		}
	};
	
	
	/**
	 * what 100 carries received bytes in obj. what 101 carries a Boolean connect result.
	 */
	private Handler rxhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				byte[] data = (byte[]) msg.obj;
				if (data != null)
					didReceiveBleData(data);
			} else if (msg.what == 101) {
				boolean bSucc = (boolean) msg.obj;
				if (!bSucc) {// connection failed or lost: reconnect
					// On failure the helper is released and a disconnected state is posted. The
					// scan restarts only while the app is in the foreground; otherwise onResume
					// restarts it later.
					NightLightApplication.getApplication().bleHelper.onDestroy();
					Message message = Message.obtain(null, kNotifyForConnect, kBleDisconnected, 0);
					EventBus.getDefault().post(message);
					if (RunningInfo.isAppOnForeground(ClockActivity.this))
						scanLeDevice(true);
				} else {
					Message message = Message.obtain(null, kNotifyForConnect, kBleConnected, 0);
					EventBus.getDefault().post(message);
					// Sends the time 500 ms after connecting. The Timer below sends it again at
					// 1300 ms unless a type 1 reply has cancelled it first. Any earlier timer is
					// cancelled so only one retry is pending.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							syncTime();
						}
					}, 500);
					if (timer != null)
						timer.cancel();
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
	 * Pre-Lollipop scan path, also used when getBluetoothLeScanner returns null. When the device
	 * has no cached name, the name is parsed from the raw advertisement.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			String tmpName = null;
			if (device.getName() != null) {
				tmpName = device.getName();
			} else {
				tmpName = BleUartHelper.parseDeviceName(scanRecord);
			}
			if (tmpName != null && tmpName.equals(deviceName) && isScaning) {
				// Stopping first clears isScaning, so later results for the same device fail the
				// check above. The connect runs 200 ms later on the main looper.
				scanLeDevice(false);
				Log.i("", device.toString());
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						NightLightApplication.getApplication().bleHelper.connectDevice(device);
					}
				}, 200);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Only an unconnected helper triggers the enable, permission and scan chain. An existing
		// connection is left as it is.
		if (!NightLightApplication.getApplication().bleHelper.isConnected()) {
			checkEnableBt();
			
			Message message = Message.obtain(null, kNotifyForConnect, kBleConnecting, 0);
			EventBus.getDefault().post(message);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleanup runs only when the whole app has left the foreground, not when switching to
		// another screen of the app.
		if (!RunningInfo.isAppOnForeground(this)) {
			// onResume scans again while the light is not connected.
			if (isScaning)
				scanLeDevice(false);
			NightLightApplication.getApplication().bleHelper.onDestroy();
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the scan and timer and releases the connection before detaching rxHandler. After
		// that, late results are not routed here.
		if (isScaning)
			scanLeDevice(false);
		if (timer != null)
			timer.cancel();
		NightLightApplication.getApplication().bleHelper.onDestroy();
		NightLightApplication.getApplication().rxHandler = null;
		super.onDestroy();
	}
	
	private void fetchSetting() {
		// Frame layout: two fixed header bytes, a length byte (3), a type byte (6), then a
		// checksum. The checksum is the bitwise NOT of the byte sum of indices 2 to 4, with the
		// checksum slot still 0. Here 3 + 6 + 0 = 9, and ~9 gives 0xF6.
		byte[] packet = new byte[]{(byte) 0x5a, (byte) 0xa5, 0, 6, 0};
		packet[2] = (byte) 3;
		byte sum = 0;
		for (int i = 2; i < 5; i++) {
			sum = (byte) (sum + packet[i]);
		}
		packet[4] = (byte) ~sum;
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	private void fetchAlarm() {
		// Same frame as fetchSetting with type 5. The sum is 3 + 5 + 0 = 8, so the checksum is ~8
		// = 0xF7.
		byte[] packet = new byte[]{(byte) 0x5a, (byte) 0xa5, 0, 5, 0};
		packet[2] = (byte) 3;
		byte sum = 0;
		for (int i = 2; i < 5; i++) {
			sum = (byte) (sum + packet[i]);
		}
		packet[4] = (byte) ~sum;
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	private void fetchTrain() {
		// The checksum is written as a literal. 3 + 0x0A = 13, and ~13 as a byte is 0xF2, the same
		// value the computed form would give.
		byte[] packet = new byte[]{(byte) 0x5a, (byte) 0xa5, 3, 0x0a, (byte) 0xF2};
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	private void fetchVersion() {
		byte[] packet = new byte[]{};
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	/**
	 * Checks the two header bytes, then dispatches on the type byte at index 3. Each case checks
	 * data.length before reading fields, so a short packet is dropped without posting. data[2] is
	 * read as a signed byte and only gates optional fields.
	 */
	public void didReceiveBleData(byte[] data) {
		Log.i("", BleUartHelper.hexString(data));
		if (data.length < 4) {
			return;
		}
		if (data[0] != 0x5a) {
			return;
		}
		if (data[1] != (byte) 0xa5) {
			return;
		}
		int length = data[2];
		int type = data[3];
		switch (type) {
			case 1:
				// A type 1 packet is the device's answer after a time sync. It cancels the 1300 ms
				// syncTime retry and then requests settings, alarms and, for most device types,
				// train data.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				
				// Stagger the follow-up requests
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						//execute the task
						fetchSetting();
					}
				}, 200);
				
				handler.postDelayed(new Runnable() {
					public void run() {
						//execute the task
						fetchAlarm();
					}
				}, 400);
				if (RunningInfo.getSingleton().getDeviceType() != RunningInfo.DeviceTypeEnum.kNaught &&
						RunningInfo.getSingleton().getDeviceType() != RunningInfo.DeviceTypeEnum.kTiger &&
						RunningInfo.getSingleton().getDeviceType() != RunningInfo.DeviceTypeEnum.kRobot) {
					handler.postDelayed(new Runnable() {
						public void run() {
							//execute the task
							fetchTrain();
						}
					}, 600);
				}
				break;
			case 0x06:
				if (data.length < 8) {
					break;
				}
				byte hourFormat = data[4];
				byte lightTime = data[5];
				byte displayModel = data[6];
				byte tempUnit = data[7];
				int timeFormat = 0;
				int lightTimeDuration = 0;
				// A value of 12 maps to timeFormat 1 and a value of 24 maps to 0. Any other value
				// keeps 0 and leaves is24HourFormat unchanged.
				if (hourFormat == 12) {
					timeFormat = 1;
					is24HourFormat = false;
				} else if (hourFormat == 24) {
					timeFormat = 0;
					is24HourFormat = true;
				}
				ConfigModel model = null;
				byte voiceType = 0;
				byte lightEnable = 0;
				// A length byte above 7 marks the longer layout, with enable and voice bytes at 8
				// and 9. There lightTime is stored raw; the short layout stores a mapped index
				// instead.
				if (length > 7) {
					if (data.length < 10) {
						break;
					}
					lightEnable = data[8];
					voiceType = data[9];
					model = new ConfigModel();
					model.timeFormat = timeFormat;
					model.lightDuration = lightTime;
					model.displayModel = displayModel;
					model.temperatureUnit = tempUnit;
					model.statusType = lightEnable;
					model.voiceType = voiceType;
					
				} else {
					// Map the raw light time to a duration index
					lightTimeDuration = (byte) ((lightTime == 0x00) ? 0 : (lightTime == 0x1e ? 1 : (lightTime == 0x3c ? 2 : (lightTime == -1?3 : 0))));
					model = new ConfigModel();
					model.timeFormat = timeFormat;
					model.lightDuration = lightTimeDuration;
					model.displayModel = displayModel;
					model.temperatureUnit = tempUnit;
				}
				
				Message message = Message.obtain(null, kNotifyForSetting, 0, 0);
				message.obj = model;
				EventBus.getDefault().post(message);
				break;
			case 0x05:
				if (data.length < 10) {
					break;
				}
				List<AlarmData> alarmDataList = new ArrayList<AlarmData>();
				// Alarm records are 7 bytes starting at index 4: position, repeat, hour, minute,
				// voice, state, volume. A second record needs length byte 12 or more and at least
				// 17 bytes. For i = 1, fields start at 11 and the guard is 7 + 10.
				for (int i = 0; i < 2; i++) {
					if (data.length < 7 * i + 10) {
						break;
					}
					byte alarmPosition = data[7 * i + 4];
					// Repeat values above 3 are clamped to 2.
					byte period = data[7 * i + 5] > 0x03 ? 0x02 : data[7 * i + 5];
					
					byte hour = data[7 * i + 6];
					byte minute = data[7 * i + 7];
					byte voice = data[7 * i + 8];
					byte state = data[7 * i + 9];
					// Volume is optional. A packet that ends before it gives level 1.
					byte vol = data.length > (7 * i + 10) ? data[7 * i + 10] : (byte) 1;
					AlarmData alarm = new AlarmData();
					alarm.order = i + 1;
					alarm.repeatType = period;
					alarm.ringType = voice;
					// Formatted with two digits each. Hour 7 and minute 5 give "07:05".
					alarm.time = String.format("%02d:%02d", hour, minute);
					alarm.onOff = state == 1;
					alarm.level = vol;
					alarmDataList.add(alarm);
					if (length < 12)
						break;
				}
				Message message1 = Message.obtain(null, kNotifyForClock, 0, 0);
				message1.obj = alarmDataList;
				EventBus.getDefault().post(message1);
				break;
			case 0x0e:
				if (data.length < 8) {
					break;
				}
				byte playIndex = data[4];
				byte tFStatus = data[5];
				byte musicCount = data[6];
				byte musicVolume = data[7];
				TFMusic sound = new TFMusic();
				sound.musicCount = musicCount;
				sound.playIndex = playIndex;
				sound.tfCardStatus = tFStatus;
				sound.volume = musicVolume;
				Message message2 = Message.obtain(null, kNotifyForWhiteNoise, 0, 0);
				message2.obj = sound;
				EventBus.getDefault().post(message2);
				break;
			case 0x0A:
				// The layout depends on the connected name. WX-02 and WX-03 send hour, minute and
				// on/off. WX-04 puts an order byte first. Any other name posts nothing.
				if (deviceName.equals("WX-02") || deviceName.equals("WX-03")) {
					if (data.length < 7) {
						break;
					}
					byte hour = data[4];
					byte minute = data[5];
					byte onOff = data[6];
					TrainData trainData = new TrainData();
					trainData.hour = hour;
					trainData.minute = minute;
					trainData.onOff = onOff;
					Message trainmsg = Message.obtain(null, kNotifyForTrain, 0, 0);
					trainmsg.obj = trainData;
					EventBus.getDefault().post(trainmsg);
				} else if (deviceName.equals("WX-04")) {
					if (data.length < 8) {
						break;
					}
					byte order = data[4];
					byte hour = data[5];
					byte minute = data[6];
					byte onOff = data[7];
					TrainData trainData = new TrainData();
					trainData.order = order;
					trainData.hour = hour;
					trainData.minute = minute;
					trainData.onOff = onOff;
					
					Message train = Message.obtain(null, kNotifyForTrain, 0, 0);
					train.obj = trainData;
					EventBus.getDefault().post(train);
				}
				
				break;
			case 0x07:
				if (data.length < 6) {
					break;
				}
				// Big-endian 16-bit value passed as arg1. Bytes 0x01 and 0x2C give 256 + 44 = 300.
				// Masking with 0xff keeps high bytes from sign-extending.
				int timeInterval  = (data[4]&0xff)<<8 | data[5]&0xff;
				Message timetick = Message.obtain(null, kNotifyForTicker, timeInterval, 0);
				EventBus.getDefault().post(timetick);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds a 12-byte type 1 frame: year split into high and low bytes, then month, day, hour,
	 * minute and second. The checksum is taken over indices 2 to 11 while index 11 is still 0.
	 * Calendar.MONTH is zero-based, hence the +1.
	 */
	private void syncTime() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		int day = cal.get(Calendar.DATE);
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);
		int currentSecond = cal.get(Calendar.SECOND);
		byte[] packet = new byte[12];
		packet[0] = (byte) 0x5a;
		packet[1] = (byte) 0xa5;
		packet[2] = 0x00;
		packet[3] = 0x01;
		packet[4] = (byte) (year >> 8);
		packet[5] = (byte) (year & 0xff);
		packet[6] = (byte) month;
		packet[7] = (byte) day;
		packet[8] = (byte) currentHour;
		packet[9] = (byte) currentMinute;
		packet[10] = (byte) currentSecond;
		packet[11] = 0;
		// The length byte is written before the sum so that it is included in the checksum.
		packet[2] = (byte) 10;
		byte sum = 0;
		for (int i = 2; i < 12; i++) {
			sum = (byte) (sum + packet[i]);
		}
		packet[11] = (byte) ~sum;
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	private void fetchTicker() {
		byte[] packet = new byte[]{};
		NightLightApplication.getApplication().bleHelper.sendTransparency(packet);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// User chose not to enable Bluetooth.
		if (requestCode == REQUEST_ENABLE_BT && resultCode != Activity.RESULT_OK) {
			// Even when the user declines, the permission check or scan is still attempted and a
			// toast is shown.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				checkPermission();
			} else {
				scanLeDevice(true);
			}
			Toast.makeText(this, "Bluetooth not enabled.", Toast.LENGTH_LONG).show();
		} else if (requestCode == REQUEST_ENABLE_BT) {
			// After Bluetooth is enabled, scanning continues only if the GPS provider is on.
			// Otherwise nothing happens until the next onResume.
			if (checkGPSIsOpen()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkPermission();
				} else {
					scanLeDevice(true);
				}
			}
		} else if (requestCode == REQUEST_LOCATION_PERMISSION && resultCode == RESULT_OK) {
			scanLeDevice(true);
		} else if (requestCode == REQUEST_SETTING_PERMINSSION) {
			checkPermission();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			if (BleUartHelper.isLocationOpen(getApplicationContext())) {
				Log.i("ClockActivity", " request location permission success");
			} else {
				showOpenSettingDialog();
			}
		}
	}
	public boolean isSimulator() {
		Intent intent = new Intent();
		intent.setData(Uri.parse(""));
		intent.setAction(Intent.ACTION_DIAL);
		intent.resolveActivity(getPackageManager());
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
				|| (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android"));
	}
	
	
	/**
	 * true starts a scan only if none is running; false always stops and clears isScaning. The
	 * newer scanner is preferred. When getBluetoothLeScanner returns null, startLeScan is used,
	 * and its return value decides isScaning. The stop branch tries the scanner first so that each
	 * path's own callback is removed.
	 */
	private void scanLeDevice(final boolean enable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (scanCallback == null) {
				scanCallback = new ScanCallback() {
					
					@Override
					public void onScanResult(int callbackType, ScanResult result) {
						super.onScanResult(callbackType, result);
						final BluetoothDevice device = result.getDevice();
						String tmpName = null;
						if (device != null && device.getName() != null) {
							tmpName = device.getName();
						} else {
							byte[] scanRecord = result.getScanRecord().getBytes();
							tmpName = BleUartHelper.parseDeviceName(scanRecord);
						}
						// Same match-then-connect step as mLeScanCallback. isScaning keeps
						// duplicate results that arrive before the stop from connecting twice.
						if (tmpName != null && tmpName.equals(deviceName) && isScaning) {
							scanLeDevice(false);
							Log.i("", device.toString());
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									NightLightApplication.getApplication().bleHelper.connectDevice(device);
								}
							}, 200);
						}
					}
					
					@Override
					public void onBatchScanResults(final List<ScanResult> results) {
						super.onBatchScanResults(results);
					}
					
					@Override
					public void onScanFailed(int errorCode) {
						super.onScanFailed(errorCode);
					}

					
				};
			}
		}
		if (enable) {
			setProgressBarIndeterminateVisibility(true);
			if (!isScaning) {
				isScaning = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
					if (scanner != null) {
						scanner.startScan(scanCallback);
					} else {
						isScaning = mBtAdapter.startLeScan(mLeScanCallback);
					}
				} else {
					isScaning = mBtAdapter.startLeScan(mLeScanCallback);
				}
			}
		} else {
			setProgressBarIndeterminateVisibility(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
				if (scanner != null) {
					scanner.stopScan(scanCallback);
				} else {
					mBtAdapter.stopLeScan(mLeScanCallback);
				}
			} else {
				mBtAdapter.stopLeScan(mLeScanCallback);
			}
			isScaning = false;
		}
	}
	
	/**
	 * Walks length-prefixed advertisement fields. Each length counts the type byte plus the data,
	 * so the next field begins at offset + length + 1. A zero length ends the walk. A length that
	 * runs past the array discards everything found and returns an empty list.
	 */
	private List<UUID> uuidsFromAdvert(final byte[] advData) {
		List<UUID> uuids = new ArrayList<UUID>();
		int offset = 0;
		while (offset < advData.length - 1) {
			final int fieldLength = advData[offset + 0];
			if (fieldLength == 0) {
				break;
			}
			if (fieldLength > advData.length - offset - 1) {
				uuids.clear();
				return uuids;
			}
			
			final int fieldName = advData[offset + 1];
			switch (fieldName) {
				case 0x02: // Partial list of 16-bit UUIDs
				case 0x03: // Complete list of 16-bit UUIDs
					// 16-bit UUIDs are two bytes, low byte first. For example, data bytes 0x0F and
					// 0x18 give 0x180F. i counts the remaining field bytes, including the type
					// byte, so the loop stops with fewer than 2 left.
					for (int i = fieldLength, start = offset + 2; i > 1; i -= 2, start += 2) {
						final int uuid16 = (advData[start + 1] & 0xFF) << 8 | (advData[start] & 0xFF);
						uuids.add(UUID.fromString(String.format("", uuid16)));
					}
					break;
				
				case 0x06: // Partial list of 128-bit UUIDs
				case 0x07: // Complete list of 128-bit UUIDs
					for (int i = fieldLength, start = offset + 2; i > 15; i -= 16, start += 16) {
						// 128-bit UUIDs are 16 bytes, least significant first. The first 8 bytes
						// form the low half and the next 8 the high half, each little-endian.
						final long lsb = (advData[start] & 0xFFL) << 0 | (advData[start + 1] & 0xFFL) << 8 | (advData[start + 2] & 0xFFL) << 16 | (advData[start + 3] & 0xFFL) << 24 | (advData[start + 4] & 0xFFL) << 32 | (advData[start + 5] & 0xFFL) << 40 | (advData[start + 6] & 0xFFL) << 48 | (advData[start + 7] & 0xFFL) << 56;
						final long msb = (advData[start + 8] & 0xFFL) << 0 | (advData[start + 9] & 0xFFL) << 8 | (advData[start + 10] & 0xFFL) << 16 | (advData[start + 11] & 0xFFL) << 24 | (advData[start + 12] & 0xFFL) << 32 | (advData[start + 13] & 0xFFL) << 40 | (advData[start + 14] & 0xFFL) << 48 | (advData[start + 15] & 0xFFL) << 56;
						uuids.add(new UUID(msb, lsb));
					}
					break;
				
				default:
					break;
			}
			offset += fieldLength + 1;
		}
		return uuids;
	}
	
	
}
