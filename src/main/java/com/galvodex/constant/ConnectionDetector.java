/*
 * Asks ConnectivityManager for the active network; having no active network (null), or one that is
 * not yet connected, counts as offline.
 */
package com.galvodex.constant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class ConnectionDetector {

	public static boolean isNetAvaliable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
