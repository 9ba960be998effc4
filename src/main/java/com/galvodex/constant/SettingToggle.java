package com.galvodex.constant;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An ON/OFF switch. setStatus(current) turns it from the given status to the other one, so the
 * same call also turns a failed change back; onSetEnabled sets the status as it is on the server.
 */
public class SettingToggle extends TextView {

	private boolean status;

	public SettingToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// status starts false, so the view first shows OFF.
		show();
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean current) {
		// setStatus(true) shows OFF and setStatus(false) shows ON.
		onSetEnabled(!current);
	}

	public void onSetEnabled(boolean enabled) {
		status = enabled;
		show();
	}

	private void show() {
		setText(status ? "ON" : "OFF");
		setTextColor(Color.WHITE);
		setBackgroundColor(status ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
	}
}
