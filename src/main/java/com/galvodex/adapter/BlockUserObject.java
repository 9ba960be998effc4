package com.galvodex.adapter;

/** A user found by the search: object id, user name, screen name and avatar URL. */
public class BlockUserObject {
	private String id, userName, screenName, image;

	/**
	 * Stores the arguments as given and in this order: id, user name, screen name, image.
	 */
	public BlockUserObject(String id, String userName, String screenName, String image) {
		this.id = id;
		this.userName = userName;
		this.screenName = screenName;
		this.image = image;
	}

	public String getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getImage() {
		return image;
	}
}
