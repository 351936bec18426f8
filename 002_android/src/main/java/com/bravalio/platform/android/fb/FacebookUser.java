package com.bravalio.platform.android.fb;

/**
 * A Facebook user as the platform knows it.
 */
public class FacebookUser {
}
