/*
 * Plays the light inside Robolectric tests through a fixed order of calls. advertise must run
 * before the app connects: it puts the connection interceptor on the device's shadow and hands a
 * scan result to each scan callback registered at that moment. accept then wraps the app's GATT
 * callback, so that each write to the command characteristic also goes to receive. receive saves
 * the frame, updates the public fields by command byte and builds replies through frame. Replies,
 * like the connection notice, are posted to the main looper, so the app sees them only after that
 * looper runs its posted tasks, and drop needs an earlier accept to have set gatt.
 */
package com.cynevel.nightlight.btsmart;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the night-light clock, the Bluetooth LE device that this machine lacks. It plays
 * the light on Robolectric's Bluetooth shadows: it advertises its name to the app's scan
 * callbacks, accepts the GATT connection on the service and characteristics of BleUartHelper's
 * link UUIDs, reads each frame the app writes by its command byte, and answers on the notify
 * characteristic with a reply built from the state it holds. It keeps every frame it received.
 * Frames are 5a a5 LEN CMD payload... CS; it does not check the checksum.
 */
public class StandInLight {

    public final String name;
    public final String address;

    // Clock: year, month, day, hour, minute, second as last synced.
    public final int[] clock = new int[6];
    // Settings.
    public int timeFormat = 24;
    public int lightTime = 30;
    public int display;
    public int temperatureUnit;
    public int lightType = 1;
    public int voice = 1;
    /** Alarms: order, repeat, hour, minute, ring, on/off, volume. */
    public final List<int[]> alarms = new ArrayList<>(Arrays.asList(
            new int[]{1, 1, 7, 0, 1, 1, 3}, new int[]{2, 3, 19, 30, 2, 0, 2}));
    /** Sleep-training entries: order, hour, minute, on/off. */
    public final List<int[]> training = new ArrayList<>();
    public int countdownSeconds;
    // White noise: the sound playing (0 off, 1..3 built in, 4 the TF card), the card, its songs.
    public int noiseIndex;
    public int tfCard = 1;
    public int songCount = 3;
    public int song;
    public int volume = 3;
    // The last alarm sample and volume previewed (0x11, 0x12).
    public int previewSong;
    public int previewLevel;

    public final List<byte[]> received = new ArrayList<>();

    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public StandInLight(String name, String address) {
        this.name = name;
        this.address = address;
        training.add(new int[]{1, 20, 0, 1});
        if (name.equals("WX-04")) {
            training.add(new int[]{2, 21, 30, 0});
        }
    }

    /** Hands an advertisement with this light's name to each scan the app runs now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] advert = new byte[nameBytes.length + 2];
        advert[0] = (byte) (nameBytes.length + 1);
        advert[1] = 0x09;
        System.arraycopy(nameBytes, 0, advert, 2, nameBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advert), -50, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The light drops the link. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void accept(BluetoothGatt connecting) {
        gatt = connecting;
        ShadowBluetoothGatt shadow = shadowOf(connecting);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleUartHelper.UUID_GOOWI_BLELINK_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BleUartHelper.UUID_GOOWI_BLELINK_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(
                BtSmartService.BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid(), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUartHelper.UUID_GOOWI_BLELINK_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                if (characteristic.getUuid().equals(BleUartHelper.UUID_GOOWI_BLELINK_COMMAND)) {
                    receive(characteristic.getValue().clone());
                }
            }
        });
        air.post(() -> shadow.notifyConnection(address));
    }

    private void receive(byte[] frame) {
        received.add(frame);
        if (frame.length < 5 || frame[0] != 0x5a || frame[1] != (byte) 0xa5) {
            return;
        }
        int[] p = new int[frame.length - 5];
        for (int i = 0; i < p.length; i++) {
            p[i] = frame[4 + i];
        }
        switch (frame[3]) {
            case 0x01:
                clock[0] = (p[0] & 0xff) << 8 | (p[1] & 0xff);
                System.arraycopy(p, 2, clock, 1, 5);
                reply(0x01, clock[0] >> 8, clock[0], clock[1], clock[2], clock[3], clock[4], clock[5]);
                break;
            case 0x02:
                int[] alarm = Arrays.copyOf(p, 7);
                if (alarm[0] > alarms.size()) {
                    alarms.add(alarm);
                } else {
                    alarms.set(alarm[0] - 1, alarm);
                }
                replyAlarms();
                break;
            case 0x05:
                replyAlarms();
                break;
            case 0x03:
                timeFormat = p[0];
                display = p[1];
                temperatureUnit = p[2];
                voice = p[3];
                replySettings();
                break;
            case 0x08:
                lightType = p[0];
                lightTime = p[1];
                replySettings();
                break;
            case 0x06:
                replySettings();
                break;
            case 0x04:
                countdownSeconds = p[0] * 60;
                replyCountdown();
                break;
            case 0x07:
                replyCountdown();
                break;
            case 0x0a:
                if (p.length == 3) {
                    training.set(0, new int[]{1, p[0], p[1], p[2]});
                } else if (p.length == 4 && p[0] > training.size()) {
                    training.add(p);
                } else if (p.length == 4) {
                    training.set(p[0] - 1, p);
                }
                replyTraining();
                break;
            case 0x0e:
                if (p[0] <= 3) {
                    noiseIndex = p[0];
                } else if (tfCard == 1) {
                    song = (song + (p[0] == 5 ? 1 : songCount - 1)) % songCount;
                    noiseIndex = 4;
                }
                replyNoise();
                break;
            case 0x0f:
                replyNoise();
                break;
            case 0x10:
                volume = p[0];
                replyNoise();
                break;
            case 0x11:
                previewSong = p[1];
                break;
            case 0x12:
                previewLevel = p[1];
                break;
            default:
                break;
        }
    }

    private void replyAlarms() {
        int[] payload = new int[alarms.size() * 7];
        for (int i = 0; i < alarms.size(); i++) {
            System.arraycopy(alarms.get(i), 0, payload, i * 7, 7);
        }
        reply(0x05, payload);
    }

    private void replySettings() {
        reply(0x06, timeFormat, lightTime, display, temperatureUnit, lightType, voice);
    }

    private void replyCountdown() {
        reply(0x07, countdownSeconds >> 8, countdownSeconds);
    }

    /** The Dragon light (WX-04) sends each entry with its order, the others only the first entry. */
    private void replyTraining() {
        if (!name.equals("WX-04")) {
            int[] entry = training.get(0);
            reply(0x0a, entry[1], entry[2], entry[3]);
            return;
        }
        for (int[] entry : training) {
            reply(0x0a, entry);
        }
    }

    private void replyNoise() {
        reply(0x0e, noiseIndex, tfCard, songCount, volume);
    }

    /** A frame as the app writes it: 5a a5 LEN CMD payload... CS. */
    public static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[payload.length + 5];
        frame[0] = 0x5a;
        frame[1] = (byte) 0xa5;
        frame[2] = (byte) (frame.length - 2);
        frame[3] = (byte) command;
        byte sum = (byte) (frame[2] + frame[3]);
        for (int i = 0; i < payload.length; i++) {
            frame[4 + i] = (byte) payload[i];
            sum += frame[4 + i];
        }
        frame[frame.length - 1] = (byte) ~sum;
        return frame;
    }

    private void reply(int command, int... payload) {
        byte[] frame = frame(command, payload);
        air.post(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify, frame);
        });
    }
}
