/*
 * Checked exception that carries only a message, passed straight to Exception's constructor.
 */
package com.cynevel.nightlight.btsmart;

public class ServiceRegistrationFailedException extends Exception {
	private static final long serialVersionUID = -6793650367597494575L;
	public ServiceRegistrationFailedException(String string) {
		super(string);
	}
}
