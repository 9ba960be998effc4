package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ParseTestCase {

	@Test
	public void withoutSignedInUserTheAddAccountButtonShowsAfterASecond() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = activity.findViewById(R.id.btnAddAccount);
		assertEquals(View.GONE, button.getVisibility());
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void withoutNetworkTheButtonAndANetworkErrorShow() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddAccount).getVisibility());
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle);
		assertEquals("Network Error", title.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
