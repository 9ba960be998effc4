/*
 * Static helpers used by the screens: two dialog styles, a check for installed packages, number
 * and date formatting, a file download, and the free-gift coin payout. The payout combines the
 * installed-package check with the shared gift list in ConstantKey and the current Parse user.
 * Everything runs on the caller's thread except the download body, which runs on one shared
 * background thread while the caller waits for its result.
 */
package com.galvodex.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.FastTubeAndroid.R;
import com.lorleza.FastTubeAndroid.TabbedActivity;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Dialogs, formatting and device helpers shared by the screens.
 */
public class ConstantValue {

	public static boolean isFirstTimeLogin = false;

	/**
	 * A single thread serves every download, so downloads run one at a time in the order they were
	 * submitted.
	 */
	private static final ExecutorService downloader = Executors.newSingleThreadExecutor();

	public static void ShowErrorDialog(Activity activity, String title, String message) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		// requestFeature must run before setContentView, or the platform throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_dialog);
		((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
		((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
		((Button) dialog.findViewById(R.id.btnDialogDissmiss)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** An alert of the given AlertDialog theme whose OK button runs the listener (null: closes). */
	public static void ShowAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener, int theme) {
		new AlertDialog.Builder(activity, theme).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("OK", listener).show();
	}

	public static boolean appInstalledOrNot(Context context, String packageName) {
		try {
			// getPackageInfo throws for a package that is not installed, and any exception here is
			// read as not installed.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 999 stays 999, 1500 becomes 1.5k, 2300000 becomes 2.3m. */
	public static String coolFormat(String value, int iteration) {
		try {
			double n = Double.parseDouble(value);
			// The plain-number case applies only on the first call; deeper calls have already
			// divided by 1000, so a 2300 there means 2300 thousand. Fractions are cut off, e.g.
			// "999.9" gives "999".
			if (iteration == 0 && n < 1000)
				return String.valueOf((long) n);
			double d = n / 1000;
			// Example "2300000": the first call gets d = 2300, which is too big, so it recurses
			// with "2300.0" and iteration 1. That call gets d = 2.3 and returns "2.3" plus 'm'.
			// Iteration 3 stops at 't' however large d is.
			if (d < 1000 || iteration == 3)
				return new DecimalFormat("#.#").format(d) + "kmbt".charAt(iteration);
			return coolFormat(String.valueOf(d), iteration + 1);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/** Rewrites a Twitter date ("EEE MMM dd HH:mm:ss Z yyyy") in the given format. */
	public static String dateconvert(String format, String date) {
		try {
			// The English locale lets the weekday and month names parse on any device; text that
			// does not match the pattern is returned as given.
			SimpleDateFormat in = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			return new SimpleDateFormat(format, Locale.ENGLISH).format(in.parse(date));
		} catch (java.text.ParseException e) {
			return date;
		}
	}

	/**
	 * Downloads the URL to external storage as Subscribers/name off the main thread and returns
	 * the file, or null when the download fails.
	 */
	public static File downloadFile(Context context, final String strUrl, final String name) {
		try {
			// get blocks the caller until the file is written or 30 seconds pass. On a timeout
			// this returns null, but the download is not cancelled and keeps running on the
			// download thread.
			return downloader.submit(new Callable<File>() {
				@Override
				public File call() throws Exception {
					File dir = new File(Environment.getExternalStorageDirectory(), "Subscribers");
					// The result of mkdirs is not checked; a directory that already exists is
					// fine.
					dir.mkdirs();
					File file = new File(dir, name);
					InputStream in = new URL(strUrl).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					return file;
				}
			}).get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			return null;
		}
	}

	/** Gives the coins of each requested free-gift app that is now installed, once. */
	public static void getAppInstallationEarnCoins(Activity activity) {
		ParseUser user = ParseUser.getCurrentUser();
		for (ParseObject objApp : ConstantKey.arrFreeGiftUserAppList) {
			// A row pays only while its IsEarnCoins flag is false and its package is installed;
			// setting the flag is what stops payment on a later call. Example: FreeCoins 50 raises
			// both AvailableCoins and TotalCoins by 50.
			if (!objApp.getBoolean(ConstantKey.kLBAppIsEarnCoins)
					&& appInstalledOrNot(activity, objApp.getString(ConstantKey.kLBAppUrlSchema))) {
				objApp.put(ConstantKey.kLBAppIsEarnCoins, true);
				objApp.saveInBackground();
				user.increment(ConstantKey.kLBUserAvailableCoins, objApp.getInt(ConstantKey.kLBFreeCoins));
				user.increment(ConstantKey.kLBUserTotalCoins, objApp.getInt(ConstantKey.kLBFreeCoins));
				user.saveInBackground();
				// Refreshes the coin count shown by the tab screen after each payment.
				TabbedActivity.UpdateAvilableCoin();
			}
		}
	}

	public static ImageSpan getImageSpan(Context context) {
		return new ImageSpan(context, R.drawable.coin);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view in the same window as the focused
		// field will do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
