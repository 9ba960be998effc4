/* Stand-in for the Facebook SDK 3.x share service (not served as a usable jar): a share is handed to the Facebook app by intent. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final int REQUEST_CODE = 0xface;

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link = "", name = "", picture = "";

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			this.link = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public FacebookDialog build() {
			// Builds a plain ACTION_SEND text intent aimed at the Facebook app, with the name as
			// subject and the link as text, rather than going through the SDK's native call
			// protocol; nothing checks that the app can take it.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(FACEBOOK_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, name);
			intent.putExtra(Intent.EXTRA_TEXT, link);
			intent.putExtra("picture", picture);
			return new FacebookDialog(activity, intent);
		}
	}
}
