/*
 * Maps a service UUID and characteristic UUID pair to the Handler for its events, stored as a map
 * of maps keyed by service first.
 */
package com.cynevel.nightlight.btsmart;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class CharacteristicHandlersContainer {
	private HashMap<UUID, HashMap<UUID, Handler>> mHandlers = new HashMap<UUID, HashMap<UUID, Handler>>();
	
	/**
	 * Creates the inner map on first use; adding the same pair again replaces the earlier handler.
	 */
	public void addHandler(UUID serviceUUID, UUID characteristicUUID, Handler handler) {
		HashMap<UUID, Handler> handlers = mHandlers.get(serviceUUID);
		
		if (handlers == null) {
			handlers = new HashMap<UUID, Handler>();
			mHandlers.put(serviceUUID, handlers);
		}
		
		handlers.put(characteristicUUID, handler);
	}
	
	public void removeHandler(UUID serviceUUID, UUID characteristicUUID) {
		HashMap<UUID, Handler> handlers = mHandlers.get(serviceUUID);
		
		if (handlers != null) {
			handlers.remove(characteristicUUID);
		}
	}
	
	/**
	 * Returns null when either the service or the characteristic has no entry.
	 */
	public Handler getHandler(UUID serviceUUID, UUID characteristicUUID) {
		HashMap<UUID, Handler> handlers = mHandlers.get(serviceUUID);
		
		if (handlers == null) {
			return null;
		}
		
		return handlers.get(characteristicUUID);
	}
}
