/*
 * Stores accounts as one JSON array under a single key in the "Accounts" preferences file. Every
 * change reads the whole list through getFavorites, edits it in memory and writes it all back
 * through saveFavorites; accounts are matched by id.
 */
package com.galvodex.sharedprf;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvodex.adapter.AccountObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The signed-in accounts, kept as a JSON array in shared preferences. */
public class SharedPreference {

	public static final String PREFS_NAME = "Accounts";
	public static final String FAVORITES = "Account_Favorite";

	/** Stores the account; false when an account with that id is stored already. */
	public boolean addFavorite(Context context, AccountObject account) {
		// An id that is already stored leaves the stored account as it is.
		if (getFavoriteObject(context, account.getID()) != null)
			return false;
		ArrayList<AccountObject> accounts = getFavorites(context);
		accounts.add(account);
		saveFavorites(context, accounts);
		return true;
	}

	/**
	 * Replaces every entry with the same id; an id that is not stored is not added.
	 */
	public void ReplaceFavorite(Context context, AccountObject account) {
		ArrayList<AccountObject> accounts = getFavorites(context);
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getID().equals(account.getID()))
				accounts.set(i, account);
		}
		saveFavorites(context, accounts);
	}

	public void removeFavorite(Context context, AccountObject account) {
		ArrayList<AccountObject> accounts = getFavorites(context);
		// Walks backwards so that removing index i does not shift entries that are still to be
		// checked.
		for (int i = accounts.size() - 1; i >= 0; i--) {
			if (accounts.get(i).getID().equals(account.getID()))
				accounts.remove(i);
		}
		saveFavorites(context, accounts);
	}

	public AccountObject getFavoriteObject(Context context, String id) {
		for (AccountObject account : getFavorites(context)) {
			if (account.getID().equals(id))
				return account;
		}
		return null;
	}

	public ArrayList<AccountObject> getFavorites(Context context) {
		ArrayList<AccountObject> accounts = new ArrayList<AccountObject>();
		try {
			JSONArray array = new JSONArray(prefs(context).getString(FAVORITES, "[]"));
			// A JSON error in any entry, such as a missing key, ends the loop; the accounts parsed
			// before it are returned and the rest are left out.
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				accounts.add(new AccountObject(o.getString("id"), o.getString("name"), o.getString("image"),
						o.getString("clientId"), o.getString("secret"), o.getJSONObject("json")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accounts;
	}

	private void saveFavorites(Context context, ArrayList<AccountObject> accounts) {
		JSONArray array = new JSONArray();
		// An exception ends the loop, and the array written below then holds only the accounts
		// before it.
		try {
			for (AccountObject account : accounts) {
				array.put(new JSONObject().put("id", account.getID()).put("name", account.getName())
						.put("image", account.getImage()).put("clientId", account.getClientId())
						.put("secret", account.getSecret()).put("json", account.getJson()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// commit writes to storage synchronously on each call.
		prefs(context).edit().putString(FAVORITES, array.toString()).commit();
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
