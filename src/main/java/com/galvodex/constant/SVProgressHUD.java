package com.galvodex.constant;

import android.content.Context;
import android.widget.Toast;

/**
 * The progress message shown while a request runs. Callers hand in the application context, so
 * the message is a toast rather than a dialog; dismiss takes it away.
 */
public class SVProgressHUD {

	private static Toast hud;

	public static void showInView(Context context, String message, boolean showIndicator) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void showInViewWithoutIndicator(Context context, String message, float seconds) {
		// A toast has only two durations. Anything over 2 seconds gets LENGTH_LONG, so 1.5 gives
		// LENGTH_SHORT.
		show(context, message, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void dismiss(Context context) {
		if (hud != null) {
			hud.cancel();
			hud = null;
		}
	}

	private static void show(Context context, String message, int duration) {
		// Only one message shows at a time, because the earlier toast is cancelled first.
		dismiss(context);
		hud = Toast.makeText(context, message, duration);
		hud.show();
	}
}
