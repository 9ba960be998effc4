/*
 * Puts a badge over a target view by taking the target out of its parent and putting in a
 * FrameLayout at the same index with the target's layout params. The FrameLayout holds the target
 * and then the badge. The badge starts hidden, show and hide switch its visibility, and
 * setBadgePosition moves it within the frame.
 */
package com.galvodex.constant;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A count shown over a target view, which it wraps in a FrameLayout. Hidden until show(). */
public class BadgeView extends TextView {

	/** Positions 1 to 5: top left, top right, bottom left, bottom right, centre. */
	private static final int[] POSITIONS = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setPadding(6, 0, 6, 0);
		setVisibility(View.GONE);
		// The target must already sit in a ViewGroup; its index and params are read before removal
		// so the frame takes exactly its place and size.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target);
		// Added after the target, so the badge draws on top of it.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Takes 1 to 5 as listed in POSITIONS, e.g. 2 gives top right; other values fall outside the
	 * array and throw.
	 */
	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = POSITIONS[position - 1];
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
