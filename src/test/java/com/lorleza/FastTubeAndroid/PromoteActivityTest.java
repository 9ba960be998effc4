/*
 * Tests the Promote tab against campaigns stored on the server. It covers the slider and its cost
 * text before a campaign, starting one, and the progress and push toggle of a running one. It also
 * covers finished and disabled campaigns, the campaign poll across pause and resume, and the
 * account drawer. Costs are 4 coins per subscriber, or 3 for a Premium user, with a minimum of 5
 * subscribers, so the default 100 coins allow 5 to 25. campaignOf signs in a user and gives it a
 * campaign of 5 requested and 2 used promotions, with extra fields appended.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvodex.adapter.AccountObject;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest extends ParseTestCase {

	static PromoteActivity promoteTab() throws Exception {
		final PromoteActivity promote = startTab("Promote", PromoteActivity.class);
		// Loading ends when either the pre-campaign title or the running campaign's count is
		// filled.
		until(() -> promote.txtBfrDnTitle.length() > 0 || promote.txtDnSeekP.length() > 0);
		return promote;
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	ParseUser campaignOf(String fields) throws Exception {
		ParseUser user = signIn("{}");
		create("Campaigns", "{UserId:" + pointer("_User", user.getObjectId()) + ", RequestedPromotions:5, UsedPromotions:2,"
				+ " IsFinished:false, IsDisable:false, IsPush:false, " + fields + "}");
		return user;
	}

	@Test
	public void theProfileAndTheSliderRangeFollowTheCoins() throws Exception {
		signIn("{FullName:'Rich Channel', Subscribers:120, posts:14}");
		PromoteActivity promote = promoteTab();
		assertEquals("Rich Channel", promote.txtUsername.getText().toString());
		assertEquals("120", promote.txtUserSubsc.getText().toString());
		assertTrue(promote.seekBfrDone.isEnabled());
		// 100 coins at 4 per subscriber buy at most 25. With a minimum of 5, the slider runs from
		// 0 to 20 and shows 5 at progress 0.
		assertEquals(25 - 5, promote.seekBfrDone.getMax());
		assertEquals("5", promote.txtBfrDnSeekP.getText().toString());
		assertEquals("How many subscribers do you like to get? [1 subscriber = 4 Coins]", promote.txtBfrDnTitle.getText().toString());

		ParseUser.logOut();
		signIn("{AvailableCoins:20}");
		promote = promoteTab();
		// 20 coins is below the 40 that 5 subscribers cost, so the slider is disabled with no
		// range.
		assertFalse(promote.seekBfrDone.isEnabled());
		assertEquals(0, promote.seekBfrDone.getMax());
		assertEquals("40 coins required to promote. [1 Subscriber = 4 Coins]", promote.txtBfrDnTitle.getText().toString());
	}

	@Test
	public void startingACampaignDeductsItsCostAndShowsItsProgress() throws Exception {
		signIn("{FeatureType:'Premium'}");
		promoteTab().lvSubscribe.performClick();
		// A Premium user pays 3 coins per subscriber, so 5 cost 15.
		assertEquals("Starting a campaign to get 5 Subscribers. This will cost 15 coins. Do you want to continue?",
				text(ShadowDialog.getLatestDialog(), R.id.txtErnMessage));

		ParseUser.logOut();
		final ParseUser user = signIn("{}");
		final PromoteActivity promote = promoteTab();
		// Progress 5 means 10 subscribers, which cost 40 coins and leave 60.
		promote.seekBfrDone.setProgress(5);
		promote.lvSubscribe.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Starting a campaign to get 10 Subscribers. This will cost 40 coins. Do you want to continue?", text(confirm, R.id.txtErnMessage));
		confirm.findViewById(R.id.btnErnOk).performClick();
		until(() -> promote.lvDone.getVisibility() == View.VISIBLE);
		assertEquals("0/10", promote.txtDnSeekP.getText().toString());
		assertEquals("60", TabbedActivityTest.balance());
		assertEquals(60, coins(user.getObjectId()));
		assertEquals(10, row("Campaigns", "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}").getInt("RequestedPromotions"));
	}

	@Test
	public void aRunningCampaignShowsItsProgressAndTheToggleReachesTheServer() throws Exception {
		ParseUser user = campaignOf("IsPush:false");
		final PromoteActivity promote = promoteTab();
		assertEquals("2/5", promote.txtDnSeekP.getText().toString());
		// 2 used of 5 requested is 40 percent.
		assertEquals(40, promote.seekDone.getProgress());
		assertFalse(promote.togglePush.getStatus());
		promote.togglePush.performClick();
		// The toggle flips at once on screen, while the server row is checked separately.
		assertTrue(promote.togglePush.getStatus());
		final String where = "{\"UserId\":" + pointer("_User", user.getObjectId()) + "}";
		until(() -> row("Campaigns", where).getBoolean("IsPush"));
	}

	@Test
	public void theCampaignPollStopsWhileTheScreenIsAwayAndAFailedFetchIsRetriedLater() throws Exception {
		campaignOf("IsPush:false");
		ActivityController<PromoteActivity> controller = Robolectric.buildActivity(PromoteActivity.class).setup();
		final PromoteActivity promote = controller.get();
		// refreshCampTimer is set while the screen polls its campaign; pause must clear it and
		// resume set it again.
		until(() -> promote.refreshCampTimer != null);
		controller.pause();
		assertNull(promote.refreshCampTimer);
		controller.resume();
		until(() -> promote.refreshCampTimer != null);
		controller.pause();

		ParseUser user = signIn("{}");
		// With the session ended the first fetch fails, leaving the title empty while the poll
		// keeps running.
		endSession(user);
		final PromoteActivity failing = Robolectric.buildActivity(PromoteActivity.class).setup().get();
		until(() -> failing.refreshCampTimer != null);
		assertEquals("", failing.txtBfrDnTitle.getText().toString());
		ParseUser.logIn(user.getUsername(), user.getUsername());
		// After logging back in, three seconds of looper time let the poll retry and fill the
		// title, while the paused first screen keeps no timer.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		until(() -> failing.txtBfrDnTitle.length() > 0);
		assertNull(promote.refreshCampTimer);
	}

	@Test
	public void aFinishedCampaignOffersANewOne() throws Exception {
		campaignOf("UsedPromotions:5, IsFinished:true");
		PromoteActivity promote = promoteTab();
		assertEquals(View.VISIBLE, promote.lvBfrDone.getVisibility());
		// A finished campaign's final count is put before the usual question.
		assertEquals("Last campaign completed 5/5. How many subscribers do you like to get? [1 subscriber = 4 Coins]",
				promote.txtBfrDnTitle.getText().toString());
	}

	@Test
	public void aDisabledCampaignSaysSo() throws Exception {
		campaignOf("IsDisable:true");
		PromoteActivity promote = promoteTab();
		assertEquals(View.VISIBLE, promote.lvDone.getVisibility());
		assertTrue(promote.txtDnTitle.getText().toString().contains("DISABLED"));
		// The disabled state is also reported in a Status dialog.
		assertEquals("Status", text(ShadowDialog.getLatestDialog(), R.id.txtDialogTitle));
	}

	@Test
	public void aFailedStartOffersTryAgain() throws Exception {
		ParseUser user = signIn("{}");
		PromoteActivity promote = promoteTab();
		endSession(user);
		// The start's save fails without a session, so the confirmed start ends in a try-again
		// dialog.
		promote.lvSubscribe.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogDissmiss) != null);
		assertEquals("Try again", text(ShadowDialog.getLatestDialog(), R.id.btnDialogDissmiss));
		assertEquals("Please try again later...", text(ShadowDialog.getLatestDialog(), R.id.txtDialogMessage));
	}

	/**
	 * Builds a stored account for a user with a given coin count, which the drawer shows as that
	 * number of Coins.
	 */
	static AccountObject account(ParseUser user, int coins) throws Exception {
		String id = user.getString(ConstantKey.kLBUserUserId);
		return new AccountObject(id, user.getString(ConstantKey.kLBUserFullName), "https://lh3.googleusercontent.com/avatar/a.png", "client", "secret",
				new JSONObject("{access_token:'token', refresh_token:'refresh', avilable_coin:'" + coins + "'}"));
	}

	@Test
	public void theDrawerListsTheAccountsSwitchesAndDeletesThem() throws Exception {
		SharedPreference accounts = new SharedPreference();
		ParseUser other = signIn("{}");
		// The other account is added first, so it is row 0 and the current one is row 1.
		accounts.addFavorite(RuntimeEnvironment.getApplication(), account(other, 30));
		ParseUser current = signIn("{}");
		accounts.addFavorite(RuntimeEnvironment.getApplication(), account(current, 100));
		final PromoteActivity promote = promoteTab();
		ListView list = TabbedActivity.lvAccount;
		assertEquals(2, list.getAdapter().getCount());
		View otherRow = list.getAdapter().getView(0, null, list);
		assertEquals("30 Coins", ((TextView) otherRow.findViewById(R.id.txtFollowListUsername)).getText().toString());
		assertEquals("100 Coins", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtFollowListUsername)).getText().toString());

		// Tapping row 0 switches the signed-in user to the other account.
		list.performItemClick(otherRow, 0, 0);
		final String otherId = other.getString(ConstantKey.kLBUserUserId);
		until(() -> ParseUser.getCurrentUser() != null && otherId.equals(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId)));

		// Row 1 is no longer the account in use, so long-pressing and confirming only removes it
		// from the stored list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		assertEquals(1, accounts.getFavorites(promote).size());

		// Deleting the account in use logs out and returns to the launch screen, which shows its
		// login button.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		assertNull(ParseUser.getCurrentUser());
		Intent next = shadowOf(promote).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, main.btnLogin.getVisibility());
	}
}
