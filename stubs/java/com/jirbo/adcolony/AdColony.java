/* Stand-in for the AdColony ad SDK (not served by any registry): every ad is available and a shown V4VC ad ends with a successful reward. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdColony {

	private static Activity activity;
	static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

	/** Starts a new session: listeners of an earlier one are dropped. */
	public static void configure(Activity act, String clientOptions, String appId, String... zoneIds) {
		activity = act;
		v4vcListeners.clear();
	}

	public static boolean isTablet() {
		return activity != null && (activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	/** Availability is reported on the main thread after this call returns. */
	public static void addAdAvailabilityListener(final AdColonyAdAvailabilityListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdColonyAdAvailabilityChange(true, null);
			}
		});
	}

	/**
	 * Fixed at 1 in this stub; the SDK returns the zone's actual remaining count.
	 */
	public static int getRemainingV4VCForZone(String zoneId) {
		return 1;
	}

	public static void pause() {
	}

	public static void resume(Activity act) {
		activity = act;
	}
}
