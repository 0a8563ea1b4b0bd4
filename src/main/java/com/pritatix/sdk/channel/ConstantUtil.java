/*
 * Holds one string constant, TAG, for use as a log tag.
 */
package com.pritatix.sdk.channel;

public class ConstantUtil {
	public static final String TAG = "PritatixSDK";
}
