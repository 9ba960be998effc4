/* Stand-in for the Facebook SDK 3.x share service (not served as a usable jar): a share is handed to the Facebook app by intent. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Object statusCallback) {
	}

	/**
	 * Empty in this stub; the SDK's helper manages the Facebook session in these calls.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	/** Reports the tracked share as complete when the Facebook app returns. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall != null && requestCode == pendingCall.getRequestCode()) {
			if (resultCode == Activity.RESULT_OK)
				callback.onComplete(pendingCall, data == null ? new Bundle() : data.getExtras());
			else
				callback.onError(pendingCall, new Exception("share cancelled"), null);
			pendingCall = null;
		}
	}
}
