/*
 * Binder whose concrete subclasses return the running BtSmartService to bound clients.
 */
package com.cynevel.nightlight.btsmart;

import android.os.Binder;

public abstract class BtSmartBinder extends Binder {

	public abstract BtSmartService getService();
}
