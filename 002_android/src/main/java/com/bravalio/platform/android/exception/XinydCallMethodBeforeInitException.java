/*
 * Thrown by XinydUtils.checkInit when a call comes before Xinyd.init.
 */
package com.bravalio.platform.android.exception;

public class XinydCallMethodBeforeInitException extends Exception {
	public XinydCallMethodBeforeInitException(String message) {
		super(message);
	}
}
