/*
 * Tests TabbedActivity, the five-tab host. It checks each tab's title and bar items, the drawer
 * lock, and the coin balance that opens the store, with its offline message. It also checks the
 * Help link, the Messages badge count, the blocked-user dialog and the one-time coin award for an
 * installed gift app. Several checks read static fields of TabbedActivity and ConstantKey, which
 * hold the app's shared state across activities. Results that come from the server are polled with
 * until().
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.galvodex.constant.ConstantKey;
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

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TabbedActivityTest extends ParseTestCase {

	/** The coin balance in the bar. */
	static String balance() {
		// txtAvil_Coin is static, so it holds the bar of the most recently built TabbedActivity.
		return TabbedActivity.txtAvil_Coin.getText().toString();
	}

	static TabbedActivity tabs() {
		return Robolectric.buildActivity(TabbedActivity.class).setup().get();
	}

	@Test
	public void fiveTabsEachWithItsTitleAndBarItemsAndTheDrawerOnPromoteOnly() throws Exception {
		signIn("{}");
		TabbedActivity tabbed = tabs();
		String[] titles = { "Promote", "Free Coins", "Messages", "Settings", "Earn Coins" };
		for (int i = 0; i < titles.length; i++) {
			// Tab indexes are shifted by one against the titles: i=0 gives tab 1 (Promote), i=3
			// gives tab 4 (Settings) and i=4 gives tab 0 (Earn Coins).
			int tab = (i + 1) % 5;
			tabbed.getTabHost().setCurrentTab(tab);
			assertEquals("tab" + titles[i], tabbed.getTabHost().getCurrentTabTag());
			assertEquals(titles[i], tabbed.txtTitle.getText().toString());
			// The drawer is unlocked only on tab 1, Promote.
			assertEquals(tab == 1 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
					TabbedActivity.mDrawerLayout.getDrawerLockMode(Gravity.START));
			assertEquals(tab == 1, tabbed.imgAccount.getVisibility() == View.VISIBLE);
			// Tab 3 is Messages, the only tab showing reload, and tab 4 is Settings, the only tab
			// showing Help.
			assertEquals(tab == 3, tabbed.imgReload.getVisibility() == View.VISIBLE);
			assertEquals(tab == 4, tabbed.txtHelp.getVisibility() == View.VISIBLE);
			// The balance shows on tabs 0 to 2, that is Earn Coins, Promote and Free Coins.
			assertEquals(tab < 3, TabbedActivity.txtAvil_Coin.getVisibility() == View.VISIBLE);
		}
		// The balance is filled in after the server replies, with the 100 coins signIn gave.
		until(() -> balance().equals("100"));
	}

	@Test
	public void theBalanceOpensTheStoreWhosePacksAddCoinsOnlyWhenPaid() throws Exception {
		final ParseUser user = signIn("{}");
		TabbedActivity tabbed = tabs();
		TabbedActivity.txtAvil_Coin.performClick();
		Intent store = shadowOf(tabbed).getNextStartedActivity();
		StoreActivity screen = Robolectric.buildActivity(StoreActivity.class, store).setup().get();
		final TextView header = (TextView) screen.findViewById(R.id.txt_Promte_AvilableCoins);
		assertEquals("100 Coins", header.getText().toString());
		ListView packs = (ListView) screen.findViewById(R.id.lv_Store_Packs);
		assertEquals(4, packs.getCount());
		// Row 1 is the second pack; the list holds four packs in all.
		assertEquals("1200 Coins    $1.99", packs.getItemAtPosition(1));

		// InAppBilling reports unpaid at this point, so the purchase fails and the balance stays
		// at 100.
		shadowOf(packs).performItemClick(1);
		assertEquals("The purchase was not completed. Your coins are unchanged.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString());
		assertEquals(100, coins(user.getObjectId()));

		// The paid flag is static, and ParseTestCase resets it to false after each test.
		InAppBilling.setPaid(true);
		shadowOf(packs).performItemClick(1);
		// 100 + 1200 = 1300, and the award reaches the server asynchronously.
		until(() -> coins(user.getObjectId()) == 1300);
		assertEquals("1300 Coins", header.getText().toString());
		assertEquals("1300", balance());
	}

	@Test
	public void theBalanceSaysWhenOffline() throws Exception {
		signIn("{}");
		TabbedActivity tabbed = tabs();
		// A null active network means offline, so the click starts no activity and shows the
		// message instead.
		shadowOf((ConnectivityManager) tabbed.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TabbedActivity.txtAvil_Coin.performClick();
		assertEquals(null, shadowOf(tabbed).getNextStartedActivity());
		assertEquals("Please check internet connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText().toString());
	}

	@Test
	public void helpOpensTheHelpScreen() throws Exception {
		signIn("{}");
		TabbedActivity tabbed = tabs();
		// Tab 4 is Settings, where Help is shown.
		tabbed.getTabHost().setCurrentTab(4);
		tabbed.txtHelp.performClick();
		Intent help = shadowOf(tabbed).getNextStartedActivity();
		HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals("Help", ((TextView) screen.findViewById(R.id.txt_Promte_Title)).getText().toString());
	}

	@Test
	public void theMessagesBadgeCountsOnlyRecordsNewerThanTheLastDate() throws Exception {
		ParseUser user = signIn("{}");
		String me = pointer("_User", user.getObjectId());
		create("ReturnCoinsTrack", "{UserId:" + me + ", Message:'old'}");
		JSONObject old = row("ReturnCoinsTrack", "{\"UserId\":" + me + "}");
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
		iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// lastDate is the older row's createdAt, parsed as UTC and turned into Date.toString text,
		// which keeps whole seconds only.
		String lastDate = iso.parse(old.getString("createdAt")).toString();
		// Sleeping over a second keeps the newer rows past lastDate even at the whole-second
		// precision of that text.
		Thread.sleep(1100);
		create("ReturnCoinsTrack", "{UserId:" + me + ", Message:'new'}");
		// This row names the user as ActionUserId rather than UserId, yet the expected count of 2
		// includes it along with 'new'; 'old' is not newer than lastDate.
		create("ReturnCoinsTrack", "{ActionUserId:" + me + ", Message:'sent'}");
		TabbedActivity tabbed = tabs();
		tabbed.getSharedPreferences("MessageCount", Context.MODE_PRIVATE).edit().putString("lastDate", lastDate).commit();
		// Tab 2 is Free Coins, so the Messages badge is checked while another tab is open.
		tabbed.getTabHost().setCurrentTab(2);
		View indicator = shadowOf(shadowOf(tabbed.getTabHost()).getSpecByTag("tabMessages")).getIndicatorAsView();
		// The count is the TextView next to the icon, as the second child of the icon's parent in
		// the Messages indicator.
		final TextView count = (TextView) ((ViewGroup) indicator.findViewById(R.id.icon).getParent()).getChildAt(1);
		until(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("2", count.getText().toString());
		// Opening tab 3, Messages, hides the badge.
		tabbed.getTabHost().setCurrentTab(3);
		assertEquals(View.GONE, count.getVisibility());
	}

	@Test
	public void aBlockedUserGetsTheDialogOnResume() throws Exception {
		signIn("{IsBlock:true}");
		tabs();
		// The blocked flag is read from the server, so the dialog shows up only after the reply.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("You are blocked from the app"));
	}

	@Test
	public void anInstalledRequestedGiftAppEarnsItsCoinsOnce() throws Exception {
		final ParseUser user = signIn("{}");
		// The row offers 20 coins for the app whose AppUrlSchema matches the package installed
		// below, and it is not yet earned.
		create("FreeGiftUser", "{UserId:" + pointer("_User", user.getObjectId()) + ", AppId:'gift-weather', FreeCoins:20,"
				+ " IsEarnCoins:false, AppUrlSchema:'com.example.weather'}");
		PackageInfo weather = new PackageInfo();
		weather.packageName = "com.example.weather";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weather);
		tabs();
		// 100 + 20 = 120 once the installed app is detected.
		until(() -> coins(user.getObjectId()) == 120);
		until(() -> row("FreeGiftUser", "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}").getBoolean("IsEarnCoins"));
		// The second tabs() call replaces the static list with a new one, so a change of reference
		// shows that the reload has run.
		final Object earlier = ConstantKey.arrFreeGiftUserAppList;
		tabs();
		until(() -> ConstantKey.arrFreeGiftUserAppList != earlier);
		// This gives a second award time to happen; the balance must still be 120.
		Thread.sleep(500);
		assertEquals(120, coins(user.getObjectId()));
	}
}
