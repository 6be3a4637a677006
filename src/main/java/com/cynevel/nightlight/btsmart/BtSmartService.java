/*
 * Runs one Bluetooth LE GATT client connection for bound callers and reports its events through
 * Android Handlers. connectAsClient stores the device handler and opens the connection, and the
 * callback then discovers services. Only after discovery can notification requests or writes find
 * their characteristics. Notification handlers are stored by service and characteristic UUID and
 * looked up as values change, while each request's failure goes to that request's own handler.
 */
package com.cynevel.nightlight.btsmart;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.UUID;

/**
 * The Bluetooth LE link that BleUartHelper binds: one GATT connection to the light.
 * The device handler is told 2 once the light is connected with its services discovered, and 4
 * when the link is lost. A request's handler gets 3 with each value of a characteristic it asked
 * notifications for (SERVUUID, CHARUUID, CVALUE), and 5 when the request fails (CLIENTREQUESTID).
 */
public class BtSmartService extends Service {

    private static final String TAG = "BtSmartService";

    /** Standard Bluetooth UUIDs. */
    public enum BtSmartUuid {
        SOFTWARE_REVISION("00002a28-0000-1000-8000-00805f9b34fb"),
        BATTERY_SERVICE("0000180f-0000-1000-8000-00805f9b34fb"),
        BATTERY_LEVEL("00002a19-0000-1000-8000-00805f9b34fb"),
        CLIENT_CHARACTERISTIC_CONFIG("00002902-0000-1000-8000-00805f9b34fb");

        private final UUID uuid;

        BtSmartUuid(String uuid) {
            this.uuid = UUID.fromString(uuid);
        }

        public UUID getUuid() {
            return uuid;
        }
    }

    /**
     * Bound callers reach this service through getService.
     */
    private final BtSmartBinder binder = new BtSmartBinder() {
        @Override
        public BtSmartService getService() {
            return BtSmartService.this;
        }
    };
    private final CharacteristicHandlersContainer notificationHandlers = new CharacteristicHandlersContainer();
    /**
     * Null while unconnected or after a disconnect; the callback compares against it to tell the
     * current connection from a closed one.
     */
    private BluetoothGatt gatt;
    private Handler deviceHandler;
    private boolean debug;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void enableDebug(boolean enable) {
        debug = enable;
    }

    /**
     * Uses a direct connection, without autoConnect.
     */
    public void connectAsClient(BluetoothDevice device, Handler handler) {
        connectAsClient(device, handler, 0);
    }

    /**
     * A non-zero autoConnect lets Android connect whenever the light comes into range.
     */
    public void connectAsClient(BluetoothDevice device, Handler handler, int autoConnect) {
        deviceHandler = handler;
        gatt = device.connectGatt(this, autoConnect != 0, gattCallback);
    }

    /**
     * Clears the field before closing, so a disconnect reported for this connection no longer
     * matches gatt and the device handler gets no 4. Only a link that is lost is reported.
     */
    public void disconnect() {
        BluetoothGatt closing = gatt;
        gatt = null;
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
    }

    /**
     * Enables the notification locally, registers the handler, then writes the standard
     * client-characteristic-config descriptor so the light starts sending. Any of these sends 5:
     * an unknown service or characteristic, no connection, a refused local enable or a refused
     * descriptor write. When the characteristic has no such descriptor, only the local enable
     * happens.
     */
    public void requestCharacteristicNotification(int requestId, UUID serviceUuid, UUID characteristicUuid, Handler handler) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            fail(requestId, handler);
            return;
        }
        notificationHandlers.addHandler(serviceUuid, characteristicUuid, handler);
        BluetoothGattDescriptor config = characteristic.getDescriptor(BtSmartUuid.CLIENT_CHARACTERISTIC_CONFIG.getUuid());
        if (config != null) {
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(config)) {
                fail(requestId, handler);
            }
        }
    }

    /**
     * Success here only means the write was queued, and the handler gets nothing for it. A missing
     * characteristic or a refused write gives 5.
     */
    public void writeCharacteristicValue(int requestId, UUID serviceUuid, UUID characteristicUuid, byte[] value, Handler handler) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            fail(requestId, handler);
            return;
        }
        characteristic.setValue(value);
        if (!gatt.writeCharacteristic(characteristic)) {
            fail(requestId, handler);
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        // With gatt null the lookup gives null, so requests made before connecting or after
        // disconnecting fail through 5 instead of throwing.
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /**
     * Sends what 5 with the request id in the message's data bundle under CLIENTREQUESTID.
     */
    private void fail(int requestId, Handler handler) {
        if (debug) {
            Log.w(TAG, "request " + requestId + " failed");
        }
        Message message = handler.obtainMessage(5);
        message.getData().putInt("CLIENTREQUESTID", requestId);
        message.sendToTarget();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
            if (debug) {
                Log.i(TAG, "connection state " + newState + ", status " + status);
            }
            // The device handler is not told here. It waits for discovery, so 2 means the
            // characteristics can be found.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                changed.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && changed == gatt) {
                gatt = null;
                changed.close();
                deviceHandler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt discovered, int status) {
            // A failed discovery sends nothing, so the caller gets neither 2 nor 4 for it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                deviceHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt changed, BluetoothGattCharacteristic characteristic) {
            UUID serviceUuid = characteristic.getService().getUuid();
            // Values of characteristics that no handler asked for are dropped.
            Handler handler = notificationHandlers.getHandler(serviceUuid, characteristic.getUuid());
            if (handler == null) {
                return;
            }
            Message message = handler.obtainMessage(3);
            Bundle bundle = message.getData();
            bundle.putParcelable("SERVUUID", new ParcelUuid(serviceUuid));
            bundle.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            // The clone gives the receiving thread its own bytes, apart from the characteristic's
            // value, which later notifications overwrite.
            bundle.putByteArray("CVALUE", characteristic.getValue().clone());
            message.sendToTarget();
        }
    };
}
