package com.cynevel.nightlight;

import android.app.Application;
import android.os.Handler;

import com.cynevel.nightlight.btsmart.BleUartHelper;

/**
 * Holds the one BLE link of the app. BleUartHelper's callbacks go on to whichever screen has set
 * rxHandler: what 100 carries a received packet, what 101 the Boolean connected state.
 */
public class NightLightApplication extends Application {

    private static NightLightApplication application;

    public BleUartHelper bleHelper;
    public Handler rxHandler;

    public static NightLightApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        bleHelper = new BleUartHelper(this);
        bleHelper.setBleCallBack(new BleUartHelper.BleCallBack() {
            @Override
            public void didConnected(Boolean isSuccess) {
                handOn(101, isSuccess);
            }

            @Override
            public void didReceivedData(byte[] packet) {
                handOn(100, packet);
            }

            @Override
            public void didReciveName(byte[] packet) {
            }
        });
    }

    private void handOn(int what, Object obj) {
        Handler handler = rxHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
