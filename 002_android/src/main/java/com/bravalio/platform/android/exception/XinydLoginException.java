/*
 * Handed to XydLoginListener.onException when a login step throws an exception.
 */
package com.bravalio.platform.android.exception;

public class XinydLoginException extends Exception {
	public XinydLoginException(String message) {
		super(message);
	}
}
