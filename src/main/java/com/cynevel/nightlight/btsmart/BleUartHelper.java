/*
 * Manages one BLE link to a device through BtSmartService. connectDevice binds the service, the
 * service connection starts a client connection, and DeviceHandler marks the link up and asks for
 * notifications on the NOTIFY characteristic. Incoming characteristic values reach BLELinkHandler
 * and are handed to the registered BleCallBack. Outgoing commands go through sendBlePacket, which
 * splits them into 20-byte writes bracketed by status packets, or through sendTransparency as a
 * single raw write. mConnected, set only by DeviceHandler, gates every send, and onDestroy
 * disconnects and unbinds.
 */
package com.cynevel.nightlight.btsmart;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 实现与BtSmartService的交互，负责服务绑定到进行蓝牙设备的发现和连接管理、收发数据。
 * 通过蓝牙设备向BtSmartService发起连接，连接完成之后通过注册通知获取RX值。
 * 完成上述动作之后，BleUartHelper对象就可以通过sendBlePacket发送对应的BLE数据包
 */

public class BleUartHelper {
    protected static final String TAG = "";
    private Context mContext;
    static final int MAX_TEXT_COUNT_SUPPORT = 65535;
    static final int MAX_TEXT_LINE_SUPPORT = 200;
    private BluetoothDevice mDeviceToConnect = null; // 连接的蓝牙设备对象
    private BtSmartService mService = null;     // 服务实例
    private boolean mConnected = false;  // 是否已经连接到设备
    private boolean mIsBind = false;
    private List<String> mDataList = new ArrayList<>();
    /**
     * Sequence number carried in status packets; it starts at 1 and advances once per packet sent
     * by sendBlePacket.
     */
    private int mPacketSequence = 1;
    private ArrayAdapter<String> mTextAdapter;
    private int mTotalTextLen;

    /**
     * Sequence and length announced by the last START status; onStatusPacketReceived compares them
     * with the COMPLETE status before acknowledging.
     */
    private int mExpectSeq = 0;
    private int mExpectLen = 0;
    /**
     * Count of bytes held in mReceivedBuffer; fullPacketModel adds to it and subtracts each frame
     * it delivers, and status handling resets it to zero.
     */
    private int mRecvLen = 0;
    private int reportDataLen = 0;
    private boolean mRecvHex = false;
    /**
     * Reassembly buffer for incoming fragments, holding at most 128 bytes at a time.
     */
    private ByteBuffer mReceivedBuffer = ByteBuffer.allocateDirect(128);

    private Boolean hasEnableNotify = false;
    private Boolean hasEnableIndicate = false;
    private BleCallBack bleCallBack;

    public enum DeviceVersion {
        VERSION_UNKNOW, VESION1_0, VESION2_5
    }

    /**
     * Static, so one value is shared by every helper; it selects the frame layout in
     * fullPacketModel, and VERSION_UNKNOW matches neither layout.
     */
    public static DeviceVersion deviceVersion = DeviceVersion.VERSION_UNKNOW;

    private final boolean mRegisterForBatteryLevel = true;
    /**
     * Called from the handlers below, so on the Looper thread they were built on; didConnected
     * gets true once the link is ready and false after a disconnect.
     */
    public interface BleCallBack {
        void didConnected(Boolean isSuccess);
        void didReceivedData(byte[] packet);
        void didReciveName(byte[] packet);
    }

    /**
     * Client request IDs handed to the service with each operation; a failure comes back carrying
     * the same ID under CLIENTREQUESTID.
     */
    private static final int REQUEST_SW_REV = 1;
    private static final int REQUEST_BATTERY_LEVEL = 2;
    private static final int REQUEST_BATTERY_NOTIFY = 3;
    private static final int REQUEST_DATA_FROM_SERVER = 4;
    private static final int REQUEST_DATA_TO_SERVER = 5;
    private static final int REQUEST_DATA_FROM_SERVER_IND = 6;
    private static final int REQUEST_DATA_TO_SERVER_WRITE = 7;
    private static final int REQUEST_DATA_FROM_SERVER_IND_AGAIN = 8;
    private static final int REQUEST_DEVICE_NAME = 9;

    /**
     * Status codes in status packets: START and COMPLETE bracket a transfer, and ACK or NAK answer
     * a COMPLETE.
     */
    protected static final byte PACKET_STATUS_START = 0x22;
    protected static final byte PACKET_STATUS_ACK = 0x55;
    protected static final byte PACKET_STATUS_COMPLETE = 0x33;
    protected static final byte PACKET_STATUS_NAK = 0x44;

    /**
     * Marker byte that must open a received frame before fullPacketModel reads its length field.
     */
    public final static byte HEAD = (byte)0xDD;


    /**
     * GATT service used for data: NOTIFY delivers incoming data, COMMAND takes outgoing payload
     * chunks and WRITE takes status packets.
     */
    protected static final UUID UUID_GOOWI_BLELINK_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    protected static final UUID UUID_GOOWI_BLELINK_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    protected static final UUID UUID_GOOWI_BLELINK_COMMAND = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    protected static final UUID UUID_GOOWI_BLELINK_INDICATE = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    protected static final UUID UUID_GOOWI_BLELINK_WRITE = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    private static final String STR_GOOWI_BLELINK_SERVICE = "";
    private static final String STR_GOOWI_BLELINK_NOTIFY = "";
    private static final String STR_GOOWI_BLELINK_COMMAND = "";
    private static final String STR_GOOWI_BLELINK_INDICATE = "";
    private static final String STR_GOOWI_BLELINK_WRITE = "";
    protected static final UUID UUID_GOOWI_BLELINK_REVISION =  BtSmartService.BtSmartUuid.SOFTWARE_REVISION.getUuid();

    /**
     * 20 bytes is what fits in one write at the default ATT MTU of 23 after the 3-byte ATT header.
     */
    private static final int MAX_BLE_UART_PACKET_SIZE = 20;         // 蓝牙4.0动态数据包最大大小

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    /**
     * Static and built with the no-argument constructor, so it runs on the Looper of the thread
     * that first loads this class; it carries the connect timeout.
     */
    private static Handler mHandler = new Handler();

    public BleUartHelper(Context context) {
        mContext = context;
    }

    /**
     * Once bound, gets the service through BtSmartBinder, starts the client connection with
     * mDeviceHandler receiving connection events, and arms the connect timer; mDeviceToConnect
     * must already be set by connectDevice.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BtSmartBinder) rawBinder).getService();
            if (mService != null) {
                mService.enableDebug(true);
                if (mDeviceToConnect.getAddress().equals("")) {
                    mService.connectAsClient(mDeviceToConnect, mDeviceHandler,1);
                } else {
                    mService.connectAsClient(mDeviceToConnect, mDeviceHandler);
                }
                startConnectTimer();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Drops the reference so later calls do not reach a gone service; mConnected is left
            // unchanged here.
            mService = null;
        }
    };

    /**
     * Returns true when either the GPS or the network location provider is enabled, and false only
     * when both are off.
     */
    public static boolean isLocationOpen(final Context context)
    {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean isGpsProvider =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //网络定位
        boolean isNetWorkProvider =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if ( isGpsProvider|| isNetWorkProvider) {
            return true;
        }
        return false;
    }

    /**
     * Connecting is asynchronous: this only binds the service, and the connect happens in
     * mServiceConnection once binding completes; mIsBind records whether bindService accepted the
     * request so onDestroy knows to unbind.
     */
    public void connectDevice(BluetoothDevice deviceToConnect) {
        mDeviceToConnect = deviceToConnect;
        Intent bindIntent = new Intent(mContext, BtSmartService.class).putExtra(
                "DISCOVER_SERVICES", 500);
        mIsBind = mContext.bindService(bindIntent, this.mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void setBleCallBack(BleCallBack bleCallBack) {
        this.bleCallBack = bleCallBack;
    }

    /**
     * Sends the current local time as one packet: command byte 0x54 followed by second, minute,
     * hour, day of month, month, day of week and two-digit year, each in packed BCD.
     */
    public void updateDateTime() {
        Calendar now = Calendar.getInstance();

        int mNowYear = now.get(Calendar.YEAR) % 100;
        // Calendar.MONTH counts from 0, so one is added to get 1 to 12; DAY_OF_WEEK runs from 1
        // for Sunday to 7 for Saturday.
        int mNowMonth = now.get(Calendar.MONTH) + 1;
        int mNowWeek = now.get(Calendar.DAY_OF_WEEK);
        int mNowDay = now.get(Calendar.DAY_OF_MONTH);
        int mNowHour = now.get(Calendar.HOUR_OF_DAY);
        int mNowMinute = now.get(Calendar.MINUTE);
        int mNowSecond = now.get(Calendar.SECOND);

        // Packed BCD puts the tens digit in the high nibble and the units in the low, so 47
        // becomes 4 * 16 + 7 = 0x47.
        byte yearByte = (byte) ((mNowYear / 10 * 16) + (mNowYear % 10));
        byte monthByte = (byte) ((mNowMonth / 10 * 16) + (mNowMonth % 10));
        byte dateByte = (byte) ((mNowDay / 10 * 16) + (mNowDay % 10));
        byte hourByte = (byte) ((mNowHour / 10 * 16) + (mNowHour % 10));
        byte minuteByte = (byte) ((mNowMinute / 10 * 16) + (mNowMinute % 10));
        byte secondByte = (byte) ((mNowSecond / 10 * 16) + (mNowSecond % 10));
        byte weekByte = (byte) ((mNowWeek / 10 * 16) + (mNowWeek % 10));
        byte[] sendBuff = new byte[] { 0x54, secondByte, minuteByte, hourByte,
                dateByte, monthByte, weekByte, yearByte };
        sendBlePacket(sendBuff);
    }

    /*
     * 读取当前配置
     */
    public void currentConfig() {
        // Like the other one-byte commands below, this is dropped silently when not connected.
        sendBlePacket(new byte[] { 0x45 });
    }

    /*
     * 获得当前设备状态
     */
    public void currentStatus() {
        sendBlePacket(new byte[] { 0x53 });
    }

    /*
     * 握手
     */
    public void handToHand() {
        sendBlePacket(new byte[] { 0x50 });
    }

    /**
     * 释放连接
     */
    public void onDestroy() {
        // Disconnects while the service is still bound, then unbinds; mIsBind keeps a second call
        // from unbinding again, which Android rejects with an exception.
        if (mService != null) {
            mService.disconnect();
        }
        if (mIsBind) {
            mContext.unbindService(mServiceConnection);
            mIsBind = false;
        }
    }

    /**
     * Returns null for empty input or a length that does not split evenly into groups; spaces are
     * removed first, so "0A 1F" read as hexadecimal pairs yields {0x0A, 0x1F}.
     */
    static byte[] hexStringToByteData(String str) {
        byte[] buff = null;

        str = str.replace(" ", "");
        int dLen = str.length();

        // When this prefix test matches, text is read in four-character groups, each parsed by
        // Integer.decode and cut to its low 8 bits; otherwise it is read in two-character
        // hexadecimal pairs.
        if (str.startsWith("") || str.startsWith("")) {
            if (dLen == 0 || dLen % 4 != 0) {
                return buff;
            }

            dLen /= 4;
            buff = new byte[dLen];

            for (int i = 0; i < dLen; i++) {
                int p = 4 * i;
                buff[i] = Integer.decode(str.substring(p, p + 4)).byteValue();
            }
        } else {
            if (dLen == 0 || dLen % 2 != 0) {
                return buff;
            }

            dLen /= 2;
            buff = new byte[dLen];

            for (int i = 0; i < dLen; i++) {
                int p = 2 * i;
                buff[i] = (byte) Integer.parseInt(str.substring(p, p + 2), 16);
            }
        }

        return buff;
    }

    /**
     * Returns the text "null" for a null array instead of throwing, so the result can go straight
     * into log calls.
     */
    public static String hexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("", b));
        }
        return sb.toString();
    }

    /**
     * Bytes from 0x80 up are negative as Java bytes, so the lower bound check rejects them too; an
     * empty array counts as printable.
     */
    static boolean packetIsPrintable(byte[] packet) {
        for (byte b : packet) {
            // Note: using only US-ASCII printable subset
            if (b < 0x20 || b > 0x7e)
                return false;
        }

        return true;
    }

    /**
     * Writes the bytes as one write to the COMMAND characteristic, without the header, splitting
     * or status packets that sendBlePacket adds; returns silently when not connected.
     */
    public synchronized void sendTransparency(byte[] packet) {
        if (!mConnected)
            return;
            mService.writeCharacteristicValue(REQUEST_DATA_TO_SERVER,UUID_GOOWI_BLELINK_SERVICE,UUID_GOOWI_BLELINK_COMMAND,packet,mBleLinkHandler);
        Log.i("",hexString(packet));
    }

    /**
     * Synchronized so the chunks and status packets of two packets cannot interleave and
     * mPacketSequence advances once per packet.
     */
    public synchronized void sendBlePacket(byte[] packet) {

        if (!mConnected)
            return;
        // Three bytes are reserved in front of the payload for a header, which is why the payload
        // is copied to offset 3.
        int length = packet.length + 3;
        byte[] packetTmp = new byte[length];

        byte head[] = new byte[]{
        } ;

        System.arraycopy(head, 0, packetTmp, 0, 3);
        System.arraycopy(packet, 0, packetTmp, 3, packet.length);
        Log.i("HEX", hexString(packetTmp));
        if (length > 0) {
            // A START status on the WRITE characteristic precedes the chunks and a COMPLETE status
            // follows them, both with the same sequence number and total length.
            reportPacketStatus(mPacketSequence, length, PACKET_STATUS_START);

            int remain = length;
            int startPos = 0;

            // Full 20-byte writes go first, then one shorter tail: a 40-byte payload gives length
            // 43, sent as 20, 20 and 3 bytes.
            while (remain >= MAX_BLE_UART_PACKET_SIZE) {
                byte[] values = new byte[MAX_BLE_UART_PACKET_SIZE];
                System.arraycopy(packetTmp, startPos, values, 0, values.length);
                mService.writeCharacteristicValue(REQUEST_DATA_TO_SERVER,UUID_GOOWI_BLELINK_SERVICE,UUID_GOOWI_BLELINK_COMMAND,values,mBleLinkHandler);
                startPos += MAX_BLE_UART_PACKET_SIZE;
                remain -= MAX_BLE_UART_PACKET_SIZE;
            }

            if (remain > 0) {
                byte[] values = new byte[remain];
                System.arraycopy(packetTmp, startPos, values, 0, values.length);
                mService.writeCharacteristicValue(REQUEST_DATA_TO_SERVER,UUID_GOOWI_BLELINK_SERVICE,UUID_GOOWI_BLELINK_COMMAND,values,mBleLinkHandler);
            }

            reportPacketStatus(mPacketSequence, length, PACKET_STATUS_COMPLETE);

            mPacketSequence++;
        } else {
            Toast.makeText(mContext, "Invalid packet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status packets go to the WRITE characteristic under their own request ID, apart from payload
     * chunks on COMMAND.
     */
    private void reportPacketStatus(int sequence, int length, byte status) {
        byte[] packet = new byte[] {

        };
        mService.writeCharacteristicValue(REQUEST_DATA_TO_SERVER_WRITE, UUID_GOOWI_BLELINK_SERVICE, UUID_GOOWI_BLELINK_WRITE,
                packet, mBleLinkHandler);
    }

    private Runnable onConnectTimeout = new Runnable() {
        public void run() {
            if (!mConnected) {
                // 连接超时，暂不处理
            }
        }
    };

    /**
     * Posts onConnectTimeout 5 seconds later; DeviceHandler removes it when the connected message
     * arrives first.
     */
    private void startConnectTimer() {
        mHandler.postDelayed(onConnectTimeout, CONNECT_TIMEOUT_MILLIS);
    }

    public Boolean isConnected() {
        return mConnected;
    }

    /** 连接服务和命令服务的回调Handler */
    private final DeviceHandler mDeviceHandler = new DeviceHandler(this);
    /**
     * Built during construction with the no-argument Handler constructor, so both handlers run on
     * the Looper of the thread that creates the helper.
     */
    private final Handler mBleLinkHandler = new BLELinkHandler(this);


    /**
     * Handles characteristic results from the service; it holds the helper weakly so queued
     * messages do not keep it alive, and drops messages once it is collected.
     */
    private static class BLELinkHandler extends Handler {
        private final WeakReference<BleUartHelper> mHelper;

        public BLELinkHandler(BleUartHelper helper) {
            mHelper = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            BleUartHelper helper = mHelper.get();
            UUID servUUID;
            UUID charUUID;

            if (helper != null) {
                switch (msg.what) {
                    case 3: // 收到特征值
                        Bundle bundle = msg.getData();
                        servUUID = ((ParcelUuid)bundle.getParcelable("SERVUUID")).getUuid();
                        charUUID = ((ParcelUuid)bundle.getParcelable("CHARUUID")).getUuid();

                        // Only values from the NOTIFY characteristic of the data service are
                        // forwarded as data; battery level values pass their first byte on, and
                        // anything else is ignored.
                        if (servUUID.compareTo(UUID_GOOWI_BLELINK_SERVICE) == 0) {
                            if (charUUID.compareTo(UUID_GOOWI_BLELINK_NOTIFY) == 0) {
                                helper.bleUartRxHandler(bundle.getByteArray("CVALUE"));
                                // Set on the first delivered value, so it stays false until
                                // notifications actually arrive.
                                helper.hasEnableNotify = true;
                            }
                        } else if (servUUID.compareTo(BtSmartService.BtSmartUuid.BATTERY_SERVICE.getUuid()) == 0 &&
                                charUUID.compareTo(BtSmartService.BtSmartUuid.BATTERY_LEVEL.getUuid()) == 0) {
                            helper.batteryNotificationHandler(bundle.getByteArray("CVALUE")[0]);
                        }
                        break;
                    case 5: // 请求失败
                        // The failed request is known by the ID it was issued with; a failed
                        // notification registration gets its own log line, other failures a
                        // generic one.
                        int reqId = msg.getData().getInt("CLIENTREQUESTID");

                        if (reqId != REQUEST_DATA_FROM_SERVER) {
                            Log.w(TAG, "Failed to handle request with Id = " + reqId);
                            break;
                        }

                        Log.w(TAG, "Failed to register data notifiation: requestId = " + reqId);
                        break;
                }
            }
        }
    }


    /**
     * Receives connection state for the connection started in mServiceConnection, holding the
     * helper weakly like BLELinkHandler.
     */
    private static class DeviceHandler extends Handler {
        private final WeakReference<BleUartHelper> mHelper;

        public DeviceHandler(BleUartHelper helper) {
            mHelper = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            BleUartHelper helper = mHelper.get();
            if (helper != null) {
                BtSmartService service = helper.mService;
                switch (msg.what) {
                    case 2: // 设备已连接就绪
                        // Set before the callback runs, so sends made from didConnected(true) are
                        // not dropped.
                        helper.mConnected = true;
                        if (helper.bleCallBack != null) {
                            helper.bleCallBack.didConnected(true);
                        }
                        // Cancels the pending timeout, then registers for notifications on NOTIFY
                        // with mBleLinkHandler as receiver; incoming data flows only after this
                        // request.
                        mHandler.removeCallbacks(helper.onConnectTimeout);
                        service.requestCharacteristicNotification(REQUEST_DATA_FROM_SERVER, UUID_GOOWI_BLELINK_SERVICE, UUID_GOOWI_BLELINK_NOTIFY, helper.mBleLinkHandler);
                        break;

                    case 4: // 连接断开
                        // Cleared on disconnect, so later sends return without writing.
                        helper.mConnected = false;
                        if (helper.bleCallBack != null) {
                            helper.bleCallBack.didConnected(false);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Passes each notification value through unchanged; no reassembly happens on this path.
     */
    private void bleUartRxHandler(byte[] data) {
        if (bleCallBack != null)
        bleCallBack.didReceivedData(data);
    }

    /**
     * Reassembles frames from fragments: a frame opens with HEAD (four times for VESION1_0, once
     * for VESION2_5) and a little-endian 16-bit count that is doubled. Example for VESION2_5: DD
     * 05 00 gives 5 * 2 = 10, so perfectLen is 10 + 1 = 11 and delivery waits for 11 buffered
     * bytes.
     */
    private void fullPacketModel(byte[] data) {
        mReceivedBuffer.put(data);
        mRecvLen += data.length;
        if (deviceVersion == DeviceVersion.VESION1_0) {

            // Waits until more than the fixed header bytes are buffered before reading the length.
            if (mRecvLen <= 6) {
                return;
            }
//            DD DD DD DD 84 03 FF FF FF
            if (mReceivedBuffer.get(0) != HEAD || mReceivedBuffer.get(1) != HEAD || mReceivedBuffer.get(2) != HEAD || mReceivedBuffer.get(3) != HEAD) {
                return;
            }
//            计算数据长度：低字节 | 高字节 << 8，再乘以2
            reportDataLen = ((mReceivedBuffer.get(4) & 0xFF) | (mReceivedBuffer.get(5) & 0xFF) << 8) * 2;
        } else if(deviceVersion == DeviceVersion.VESION2_5){
            if (mRecvLen <= 3) {
                return;
            }
//            DD 84 03 FF FF
            if (mReceivedBuffer.get(0) != HEAD) {
                return;
            }
//            计算数据长度：低字节 | 高字节 << 8，再乘以2
            reportDataLen = ((mReceivedBuffer.get(1) & 0xFF) | (mReceivedBuffer.get(2) & 0xFF) << 8) * 2;
        }
//        得到数据包的总大小
        int perfectLen = reportDataLen + ((deviceVersion == DeviceVersion.VESION1_0 ? 4 : 1));
//        如果接受的数据大于数据包，取数据；接收数据小于数据包，重新接收
        if (mRecvLen >= perfectLen) {
            // flip exposes the buffered bytes, the frame is copied out, and compact moves any
            // bytes of the next frame to the front and reopens the buffer for writing; at most one
            // frame is delivered per call.
            byte[] data1 = new byte[perfectLen];
            mReceivedBuffer.flip();
            mReceivedBuffer.get(data1,0,perfectLen);
            if (bleCallBack != null)
                bleCallBack.didReceivedData(data1);
            mReceivedBuffer.compact();
            mRecvLen -= perfectLen;
            System.out.println("当前剩余未读：" + mRecvLen);
        }

    }


    private void fetchConfig() {
        sendTransparency(new byte[] {

        });
    }

    private void softwareRevisionHandler(String string) {
    }

    private void fetchModel() {
        sendTransparency(new byte[] {

        });
    }


    /**
     * START resets the expectations; COMPLETE is answered with ACK and delivery of the buffered
     * bytes only when sequence, length and received count all match, otherwise with NAK.
     */
    private void onStatusPacketReceived(int sequence, int length, byte status) {
        switch (status) {
            case PACKET_STATUS_START:
                mExpectSeq = sequence;
                mExpectLen = length;
                mRecvLen = 0;
                mRecvHex = false;
                break;

            case PACKET_STATUS_COMPLETE:
                if (sequence == mExpectSeq && length == mExpectLen &&
                        (mRecvLen == length)) {
                    reportPacketStatus(sequence, length, PACKET_STATUS_ACK);
                    mReceivedBuffer.flip();
                    final int limit = mReceivedBuffer.limit();
                    byte[] data = new byte[limit];
                    mReceivedBuffer.get(data, 0, limit);
                    if (bleCallBack != null) {
                        bleCallBack.didReceivedData(data);
                    }
                    mReceivedBuffer.clear();
                } else {
                    reportPacketStatus(sequence, length, PACKET_STATUS_NAK);
                }
                // Reset on both outcomes so the next transfer counts from zero.
                mRecvLen = 0;
                break;

            case PACKET_STATUS_NAK:
                Log.w(TAG, "NAK received with seqId = " + sequence);
                appendTextToList("" + sequence, false);
                break;

        }
    }

    /**
     * Marks text received in hex mode with a prefix before it is added to the list.
     */
    private void displayRecvText(String text) {
        String prefix = "";

        if (mRecvHex) {
            prefix += "hex - ";
        }

        text = prefix + text;

        appendTextToList(text, false);
    }

    /**
     * Does nothing while mTextAdapter is unset; otherwise adds the line, updates the running
     * character count and trims before notifying the adapter.
     */
    private void appendTextToList(String text, boolean fromUser) {
        if (mTextAdapter != null) {
            text = (fromUser ? "" : "") + text;

            mTextAdapter.add(text);
            mTotalTextLen += text.length();
            adjustTextList();

            mTextAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the oldest lines until there are at most 65535 characters and 200 lines, so adding a
     * 201st line drops the first.
     */
    private void adjustTextList() {
        while (mTotalTextLen > MAX_TEXT_COUNT_SUPPORT ||
                mTextAdapter.getCount() > MAX_TEXT_LINE_SUPPORT) {
            String text = mTextAdapter.getItem(0);
            mTotalTextLen -= text.length();
            mTextAdapter.remove(text);
        }
    }


    private void batteryNotificationHandler(byte batVal) {
    }




    /**
     * 从广播数据中解析设备名称（AD类型 0x08 / 0x09）
     * @param scanRecord
     * @return
     */
    public static String parseDeviceName(byte[] scanRecord) {
        // Walks advertising structures, each a length byte, a type byte and length - 1 data bytes,
        // and returns the first name found, trimmed and decoded with the platform charset.
        // Example: 02 01 06 05 09 41 62 63 64 skips the flags entry and returns "Abcd". Returns
        // null for null input, no name, or a zero or overlong length.
        if (scanRecord == null)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

        // Reading a length and type needs more than two bytes left, so one or two trailing bytes
        // end the loop.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0 || length > buffer.remaining())
                break;

            byte type = buffer.get();
            // From here length counts only the data bytes after the type.
            --length;
            switch (type) {
                case 0x08:  // Shortened Local Name
                case 0x09:  // Complete Local Name
                    byte[] buff = new byte[length];
                    buffer.get(buff, 0, length);
                    return new String(buff).trim();
                case 0x02:  // Partial list of 16-bit UUIDs
                case 0x03:  // Complete list of 16-bit UUIDs
                case 0x14:  // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;

                case 0x06:  // Partial list of 128-bit UUIDs
                case 0x07:  // Complete list of 128-bit UUIDs
                case 0x15:  // List of 128-bit Service Solicitation UUIDs
                    while (length >= 16) {
                        buffer.getLong();
                        buffer.getLong();
                        length -= 16;
                    }
                    break;

                case 0x04:  // Partial list of 32 bit service UUIDs
                case 0x05:  // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        buffer.getInt();
                        length -= 4;
                    }
                    break;
                // -1 is 0xFF as a signed byte; only the two leading bytes are consumed here and
                // the rest is skipped below.
                case -1:    // Manufacturer Specific data
                    if (length >= 2) {
                        buffer.getShort();
                        length -= 2;
                    }
                    break;
                case 0x01:  // Flags
                    if (length >= 1) {
                        buffer.get();
                        length--;
                    }
                    break;
                default:
                    break;
            }
            // 跳过该字段剩余未读的数据
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return null;
    }

}
