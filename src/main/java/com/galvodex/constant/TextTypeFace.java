/*
 * Caches each asset font by path in a static map, so each font file is read once per process and
 * later calls return the same Typeface.
 */
package com.galvodex.constant;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/** The Helvetica faces in assets/fonts, each loaded once. */
public class TextTypeFace {

	private static final HashMap<String, Typeface> faces = new HashMap<String, Typeface>();

	public static Typeface helvetica_Regular(Context context) {
		return load(context, "fonts/Helvetica.ttf");
	}

	public static Typeface helvetica_Light(Context context) {
		return load(context, "fonts/Helvetica-Light.ttf");
	}

	public static Typeface helvetica_bold(Context context) {
		return load(context, "fonts/Helvetica-Bold.ttf");
	}

	/**
	 * Synchronized so that two threads asking for one path at once do not both load it.
	 */
	private static synchronized Typeface load(Context context, String path) {
		if (!faces.containsKey(path))
			faces.put(path, Typeface.createFromAsset(context.getAssets(), path));
		return faces.get(path);
	}
}
