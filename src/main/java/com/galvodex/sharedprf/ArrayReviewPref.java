package com.galvodex.sharedprf;

/** The account ids that wrote a review, kept in shared preferences. */
public class ArrayReviewPref extends ArrayPref {

	public ArrayReviewPref() {
		// A separate file and key, so review ids never mix with follow ids.
		super("Review_Ids");
	}
}
