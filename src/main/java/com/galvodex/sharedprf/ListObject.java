package com.galvodex.sharedprf;

/** One stored account id. */
public class ListObject {
	private String id;

	/**
	 * ArrayPref.getFavorites builds one of these for each stored id.
	 */
	public ListObject(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}
}
