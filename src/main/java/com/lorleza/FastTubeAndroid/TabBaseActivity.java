package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.os.Bundle;

import com.galvodex.constant.ConnectionDetector;

/** Base of the five tab screens: isNetwork tells whether the network was there at creation. */
public class TabBaseActivity extends Activity {

	protected boolean isNetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once per creation, so a later loss or return of the network does not change it.
		isNetwork = ConnectionDetector.isNetAvaliable(getApplicationContext());
	}
}
