/*
 * Keeps ids as a JSON array string under one key, in a preferences file of the same name;
 * subclasses pass their own key. Each add reads the whole array, appends and writes it back.
 */
package com.galvodex.sharedprf;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The account ids that followed us, kept in shared preferences. */
public class ArrayPref {

	private final String key;

	public ArrayPref() {
		this("FollowUs_Ids");
	}

	protected ArrayPref(String key) {
		this.key = key;
	}

	public void addFavorite(Context context, ListObject object) {
		JSONArray array = read(context);
		// Duplicates are not checked, so an id added twice is stored twice.
		array.put(object.getID());
		context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
	}

	public ArrayList<ListObject> getFavorites(Context context) {
		ArrayList<ListObject> list = new ArrayList<ListObject>();
		JSONArray array = read(context);
		for (int i = 0; i < array.length(); i++)
			list.add(new ListObject(array.optString(i)));
		return list;
	}

	private JSONArray read(Context context) {
		try {
			return new JSONArray(context.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "[]"));
		} catch (JSONException e) {
			// A missing or unparsable value reads as an empty list.
			return new JSONArray();
		}
	}
}
