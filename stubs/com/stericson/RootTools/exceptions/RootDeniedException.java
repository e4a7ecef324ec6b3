/*
 * Stand-in for the RootTools library's RootDeniedException (the library is not served):
 * thrown when su is missing or refuses root.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {

	public RootDeniedException(String message) {
		super(message);
	}
}
