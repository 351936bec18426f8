/*
 * Stand-in for the Facebook SDK's LikeView (not the real SDK): a plain button labelled "Like" for
 * the object it is given. A like itself needs Facebook, which is not reached from here.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;

public class LikeView extends Button {

	public enum Style {
		STANDARD, BUTTON, BOX_COUNT
	}

	public enum AuxiliaryViewPosition {
		BOTTOM, INLINE, TOP
	}

	private String objectId;
	private static int lastRequestCode = -1;

	public LikeView(Context context) {
		super(context);
		setText("Like");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(59, 89, 152));
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * The style is ignored here, unlike the real LikeView.
	 */
	public void setLikeViewStyle(Style style) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
	}

	/** Takes the result of the like dialog; true when it was the like's request. */
	public static boolean handleOnActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		return data != null;
	}

	public static int getLastRequestCode() {
		return lastRequestCode;
	}
}
