package com.galvodex.constant;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar whose thumb can be read, so a label can follow it. */
public class MySeekBar extends SeekBar {

	/**
	 * Layout inflation calls the two-argument constructor, so this class can be used in XML.
	 */
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
