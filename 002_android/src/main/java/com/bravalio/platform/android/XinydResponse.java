package com.bravalio.platform.android;

/**
 * The outcome of a platform call: its error code and the reply text.
 */
public class XinydResponse {
	private int errorCode;
	private String extras;

	public XinydResponse(int errorCode, String extras) {
		this.errorCode = errorCode;
		this.extras = extras;
	}

	/**
	 * Negative codes print in two's complement, so -1 gives "0xffffffff".
	 */
	public String getErrorCodeHex() {
		return "0x" + Integer.toHexString(errorCode);
	}

	public String getExtras() {
		return extras;
	}
}
