/*
 * Wraps any exception from the task layer as its cause.
 */
package com.zendanor.client.platform.api.task;

public class PlatformException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlatformException(Exception cause) {
		super(cause);
	}
}
