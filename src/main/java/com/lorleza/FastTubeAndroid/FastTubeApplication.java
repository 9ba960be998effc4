package com.lorleza.FastTubeAndroid;

import android.app.Application;

import com.parse.Parse;

/** Starts Parse with the application id and server named in res/values/settings.xml. */
public class FastTubeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process before any activity, so every later Parse call finds the library
		// set up.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
	}
}
