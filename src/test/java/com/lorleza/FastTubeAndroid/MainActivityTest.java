/*
 * Tests the launch screen. It checks when the add-account button appears with and without a
 * signed-in user or a network. It also covers the sign-in dialog, whose WebView redirect carries
 * an authorization code, and what a signed-in, fetched or blocked user sees. The sign-in tests
 * call the WebViewClient's shouldOverrideUrlLoading directly with a redirect URL in place of real
 * page loading. A code leads to sign-up with 50 free coins and the tabs, while no code only closes
 * the dialog.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.galvodex.sharedprf.SharedPreference;
import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ParseTestCase {

	/**
	 * Channel id of the account made by sign-in; it is the Parse username and the key of the
	 * stored account.
	 */
	static final String ALICE = "UCalice000000000000000001";

	@Test
	public void withoutSignedInUserTheAddAccountButtonShowsAfterASecond() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = activity.findViewById(R.id.btnAddAccount);
		assertEquals(View.GONE, button.getVisibility());
		// With no user, the button waits one second on the main looper before it shows.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	@Test
	public void withoutNetworkTheButtonAndANetworkErrorShow() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without a network the button shows at once, together with the error dialog.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddAccount).getVisibility());
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle);
		assertEquals("Network Error", title.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signInSignsUpTheGoogleAccountWithFreeCoinsAndOpensTheTabs() throws Exception {
		// Deleting a leftover ALICE user makes sign-in take the sign-up path on every run.
		JSONObject old = row("_User", "{\"username\":\"" + ALICE + "\"}");
		if (old != null)
			server("DELETE", "users/" + old.getString("objectId"), null);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnAddAccount).performClick();
		until(() -> activity.dlgAddUser != null && activity.dlgAddUser.isShowing());
		WebView web = (WebView) activity.dlgAddUser.findViewById(R.id.webView1);
		// The dialog's page is the authorization request carrying the app's client id.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("client_id=fasttube-stand-in.apps.googleusercontent.com"));

		// The redirect with a code is handed to the client by hand.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/?code=alice");
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(TabbedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.dlgAddUser.isShowing());
		// The account is also stored locally under its channel id, with the channel's name.
		assertEquals("Alice Cooks", new SharedPreference().getFavoriteObject(activity, ALICE).getName());
		ParseUser user = ParseUser.getCurrentUser();
		assertEquals(ALICE, user.getString(ConstantKey.kLBUserUserId));
		// A new user gets the 50 free coins of the app type settings, and its subscriber and post
		// counts are saved to the server too.
		assertEquals(50, user.getInt(ConstantKey.kLBUserAvailableCoins));
		assertEquals(120, user.getInt("Subscribers"));
		JSONObject saved = row("_User", "{\"username\":\"" + ALICE + "\"}");
		assertEquals(50, saved.getInt("AvailableCoins"));
		assertEquals(120, saved.getInt("Subscribers"));
		assertEquals(14, saved.getInt("posts"));
	}

	@Test
	public void aRedirectWithoutACodeOnlyClosesTheDialog() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnAddAccount).performClick();
		until(() -> activity.dlgAddUser != null && activity.dlgAddUser.isShowing());
		WebView web = (WebView) activity.dlgAddUser.findViewById(R.id.webView1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/?error=access_denied");
		assertFalse(activity.dlgAddUser.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aSignedInUserIsFetchedAndTheTabsOpen() throws Exception {
		signIn("{}");
		// Clearing the cached settings first shows that launch fetches them again; 50 is the free
		// coins value read back.
		ConstantKey.objAppType = null;
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TabbedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(50, ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterFreeCoins));
	}

	@Test
	public void blockedUsersGetTheirDialog() throws Exception {
		// Each flag leads to its own blocked message. The dialog is reset and the user logged out
		// so the next pass sees only its own dialog and user.
		for (String flag : new String[] { "isReportedBlocked", "IsBlock" }) {
			signIn("{" + flag + ": true}");
			Robolectric.buildActivity(MainActivity.class).setup();
			until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			String message = shadowOf(dialog).getMessage().toString();
			assertTrue(message, message.contains(flag.equals("IsBlock") ? "You are blocked from the app" : "reported as SPAM"));
			ShadowAlertDialog.reset();
			ParseUser.logOut();
		}
	}
}
