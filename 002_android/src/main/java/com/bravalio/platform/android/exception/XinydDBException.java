/*
 * A database failure; setException attaches its cause through initCause.
 */
package com.bravalio.platform.android.exception;

public class XinydDBException extends Exception {
	public XinydDBException(String message) {
		super(message);
	}

	public void setException(Exception e) {
		initCause(e);
	}
}
