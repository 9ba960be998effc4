/*
 * Tests the Free Coins tab. It covers the amounts its header reads from the app type settings, the
 * one-time rewards for following and rating, the gift-app list with its download requests, and the
 * two shares with their once-a-day wait. Several tests end the session with endSession before an
 * action so that its save fails. They then log in again and repeat the action, checking that a
 * failed save leaves nothing marked as done. Coin checks start from the 100 coins a signed-in user
 * has.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FreeCoinsActivityTest extends ParseTestCase {

	static FreeCoinsActivity freeCoinsTab() throws Exception {
		final FreeCoinsActivity free = startTab("Free Coins", FreeCoinsActivity.class);
		// isLoaded marks the end of the tab's loading, after which its lists and labels can be
		// read.
		until(() -> free.isLoaded);
		return free;
	}

	static void install(String packageName) {
		// Registers a bare package with the shadow package manager so the app sees it as
		// installed.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void theHeaderShowsTheAmountsOfAppTypeMaster() throws Exception {
		signIn("{}");
		FreeCoinsActivity free = freeCoinsTab();
		// The amounts are 50 for following, 5 for watching, 20 for rating, and 10 and 15 for the
		// two shares.
		assertEquals("Get 50", free.txtFollowUs.getText().toString());
		assertEquals("Get 5", free.txtWatch.getText().toString());
		assertEquals("Get 20", free.txtRate.getText().toString());
		assertEquals("Get 10", free.txtShareTwitter.getText().toString());
		assertEquals("Get 15", free.txtShareInsta.getText().toString());
	}

	@Test
	public void followUsEarnsOnceAndStaysDisabled() throws Exception {
		signIn("{}");
		final FreeCoinsActivity free = freeCoinsTab();
		free.txtFollowUs.performClick();
		until(() -> !free.txtFollowUs.isEnabled());
		// Following adds 50 to 100. A freshly opened tab keeps the button disabled, so the reward
		// is remembered beyond this screen.
		assertEquals("150", TabbedActivityTest.balance());
		assertEquals(150, coins(ParseUser.getCurrentUser().getObjectId()));
		assertFalse(freeCoinsTab().txtFollowUs.isEnabled());
	}

	@Test
	public void rateEarnsOnceThenShowsReview() throws Exception {
		signIn("{}");
		final FreeCoinsActivity free = freeCoinsTab();
		free.txtRate.performClick();
		until(() -> free.txtRate.getText().toString().equals("Review"));
		// Rating adds 20 and opens the store; the second tap only opens the store page, leaving
		// the balance at 120.
		assertEquals(120, coins(ParseUser.getCurrentUser().getObjectId()));
		assertEquals(Intent.ACTION_VIEW, shadowOf(free).getNextStartedActivity().getAction());
		free.txtRate.performClick();
		assertEquals("market://details?id=com.lorleza.FastTubeAndroid", shadowOf(free).getNextStartedActivity().getDataString());
		assertEquals(120, coins(ParseUser.getCurrentUser().getObjectId()));
		assertEquals("Review", freeCoinsTab().txtRate.getText().toString());
	}

	@Test
	public void theGiftListLeavesOutInstalledAppsAndDownloadSavesOneRequest() throws Exception {
		final ParseUser user = signIn("{}");
		// A package installed before the tab loads is left out of the gift list, which then holds
		// two entries.
		install("com.example.puzzle");
		FreeCoinsActivity free = freeCoinsTab();
		assertEquals(2, free.arrFreecoin.size());
		assertEquals("Quick Recipes", free.arrFreecoin.get(0).getString("AppTitle"));
		ListView list = free.lvFreecoin;
		View row = list.getAdapter().getView(1, null, list);
		final String where = "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}";
		Application app = RuntimeEnvironment.getApplication();
		// a request whose save fails is not taken as made: the next tap saves it
		endSession(user);
		// The store still opens, but nothing is kept in the in-memory list of requested gifts.
		row.findViewById(R.id.txt_LV_Free_Coin_Install).performClick();
		until(() -> shadowOf(app).getNextStartedActivity() != null);
		assertTrue(ConstantKey.arrFreeGiftUserAppList.isEmpty());
		// The users signIn creates have their username as password, which lets the test log back
		// in.
		ParseUser.logIn(user.getUsername(), user.getUsername());
		row.findViewById(R.id.txt_LV_Free_Coin_Install).performClick();
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.recipes", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("gift-recipes", row("FreeGiftUser", where).getString("AppId"));
		// A third tap opens the store again but does not add a second FreeGiftUser row, as the
		// count query checks.
		row.findViewById(R.id.txt_LV_Free_Coin_Install).performClick();
		assertNotNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, server("GET", "classes/FreeGiftUser?count=1&limit=0&where=" + java.net.URLEncoder.encode(where, "UTF-8"), null).getInt("count"));
		install("com.example.recipes");
		// Rebinding the row after the app is installed changes its button to Downloaded.
		list.getAdapter().getView(1, row, list);
		assertEquals("Downloaded", ((TextView) row.findViewById(R.id.txt_LV_Free_Coin_Install)).getText().toString());
	}

	@Test
	public void aTwitterShareIsSavedSentAndThenWaitsADay() throws Exception {
		ParseUser user = signIn("{}");
		ActivityController<FreeCoinsActivity> controller = Robolectric.buildActivity(FreeCoinsActivity.class).setup();
		final FreeCoinsActivity free = controller.get();
		// The share needs free.file to be prepared during setup.
		assertNotNull(free.file);
		// a share whose record fails is not sent and does not wait a day
		endSession(user);
		free.txtShareTwitter.performClick();
		// Confirming the dialog starts the share, whose record fails here, so only a message
		// dialog follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null);
		assertNull(shadowOf(free).peekNextStartedActivity());
		// A pause and resume re-applies the share state, which must still leave the button
		// clickable.
		controller.pause().resume();
		assertTrue(free.txtShareTwitter.isClickable());
		ParseUser.logIn(user.getUsername(), user.getUsername());
		free.txtShareTwitter.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		until(() -> shadowOf(free).peekNextStartedActivity() != null);
		assertTrue(shadowOf(free).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		assertEquals("Twitter", row("SharePhotoEarnCoins", "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}").getString("ShareType"));
		// After a recorded share, resuming disables the button for the rest of the day.
		controller.pause().resume();
		assertFalse(free.txtShareTwitter.isClickable());

		// a date of today that a 12-hour clock misreads: it has passed in the afternoon, not yet in the morning
		Calendar stored = Calendar.getInstance();
		boolean afternoon = stored.get(Calendar.HOUR_OF_DAY) >= 12;
		// At 15:00 the stored time is 04:00, already past, so the share is allowed; at 09:00 it is
		// 20:59, still ahead, so it is not. Either way it stays within today: hours 12 to 23 less
		// 11 give 1 to 12, and hours 0 to 11 plus 719 minutes end by 23:59.
		stored.add(Calendar.MINUTE, afternoon ? -11 * 60 : 12 * 60 - 1);
		// The date goes in through the activity's own formatter and preferences, as a real share
		// would store it.
		free.preferences.edit().putString(ConstantKey.kRecentDateTwitter, free.df.format(stored.getTime())).commit();
		controller.pause().resume();
		assertEquals(afternoon, free.txtShareTwitter.isClickable());
	}

	@Test
	public void theInstagramShareNeedsInstagram() throws Exception {
		ParseUser user = signIn("{}");
		final FreeCoinsShareInstagramActivity insta = Robolectric.buildActivity(FreeCoinsShareInstagramActivity.class).setup().get();
		// The share screen shows the same 15-coin amount as the header.
		assertEquals("15 FREE", ((TextView) insta.findViewById(R.id.txt_free_coin_share_coins)).getText().toString());
		insta.lvShare.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		// With no app able to receive the share, a dialog with this title shows instead.
		assertEquals("Instagram share", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogTitle)).getText().toString());

		ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareActivity");
		shadowOf(insta.getPackageManager()).addActivityIfNotPresent(instagram);
		// An activity in that package accepting ACTION_SEND with an image type is what the share
		// looks for.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(insta.getPackageManager()).addIntentFilterForActivity(instagram, filter);
		insta.lvShare.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		until(() -> shadowOf(insta).peekNextStartedActivity() != null);
		assertEquals("com.instagram.android", shadowOf(insta).getNextStartedActivity().getPackage());
		// The share is sent to that package and recorded with its own share type.
		assertEquals("Instagram", row("SharePhotoEarnCoins", "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}").getString("ShareType"));
	}
}
