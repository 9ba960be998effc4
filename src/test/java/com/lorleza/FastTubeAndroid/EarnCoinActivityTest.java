/*
 * Drives the Earn Coins tab against the server reached through the ParseTestCase helpers. Each
 * test signs in a user, opens the tab and acts on the campaign card through its views. The @Before
 * step leaves exactly two campaigns owned by another user, so the card shows First Channel and
 * then Second Channel. A signed-in user starts at 100 coins, so a subscribe that earns 2 shows 102
 * and watching shows 105. Other tests cover skipping, the hourly limit with its alarm and
 * notification, blocked users, the fallback to popular channels when no campaign exists, reporting
 * and the videos link.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvodex.notification.AlarmReceiver;
import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EarnCoinActivityTest extends ParseTestCase {

	/**
	 * Object ids of the two campaigns created before each test; first is the one the card shows
	 * first.
	 */
	String first, second;

	@Before
	public void twoCampaignsOfAnotherUser() throws Exception {
		// Clearing the class first makes these two the only campaigns, so the card order is known.
		clear("Campaigns");
		// A random username keeps the owner unique across runs. The owner also differs from the
		// user each test signs in, so the campaigns always belong to someone else.
		String name = "owner" + UUID.randomUUID();
		String owner = create("_User", "{username:'" + name + "', password:'pw', UserId:'UCowner', FullName:'Owner'}");
		first = campaign(owner, "First Channel");
		second = campaign(owner, "Second Channel");
	}

	static String campaign(String owner, String name) throws Exception {
		// ChannelId is UC plus the name without spaces, so First Channel gets UCFirstChannel,
		// which the videos test expects. VideoCount 1200 is what the card shows as 1.2k.
		return create("Campaigns", "{UserId:" + pointer("_User", owner) + ", ChannelId:'UC" + name.replace(" ", "")
				+ "', ChannelName:'" + name + "', ChannelDescription:'About " + name + "', VideoCount:1200,"
				+ " SubscriberCount:15, RequestedPromotions:5, UsedPromotions:0, IsFinished:false, IsDisable:false}");
	}

	static EarnCoinActivity earnTab() throws Exception {
		final EarnCoinActivity earn = startTab("Earn Coins", EarnCoinActivity.class);
		// The tab counts as ready only once the card list is visible and a channel name is filled
		// in.
		until(() -> earn.lvEarn.getVisibility() == View.VISIBLE && earn.txtFstUsername.length() > 0);
		return earn;
	}

	@Test
	public void theFirstCampaignShowsOnTheCardAndSkipMovesToTheNext() throws Exception {
		signIn("{}");
		EarnCoinActivity earn = earnTab();
		assertEquals("First Channel", earn.txtFstUsername.getText().toString());
		assertEquals("About First Channel", earn.txtFstDscrptn.getText().toString());
		assertEquals("1.2k", earn.txtFollower.getText().toString());
		earn.lvSkip.performClick();
		assertEquals("Second Channel", earn.txtFstUsername.getText().toString());
	}

	@Test
	public void subscribeAddsTheCoinsAndCountsThePromotion() throws Exception {
		signIn("{}");
		EarnCoinActivity earn = earnTab();
		earn.lvFollow.performClick();
		// Advancing the main looper one second lets the work queued after the tap run.
		shadowOf(earn.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Subscribing earns 2 coins, so 100 becomes 102, and the campaign's UsedPromotions goes
		// from 0 to 1 before the card moves on.
		until(() -> TabbedActivityTest.balance().equals("102"));
		assertEquals(1, row("Campaigns", "{\"objectId\":\"" + first + "\"}").getInt("UsedPromotions"));
		until(() -> earn.txtFstUsername.getText().toString().equals("Second Channel"));
	}

	@Test
	public void theHourlyLimitStartsTheCountdownAndTheReminder() throws Exception {
		ParseUser user = signIn("{}");
		// Twenty Follow records for this user put it at the limit, so the next subscribe is
		// refused and the countdown starts.
		for (int i = 0; i < 20; i++)
			create("Follow", "{UserId:" + pointer("_User", user.getObjectId()) + "}");
		final EarnCoinActivity earn = earnTab();
		earn.lvFollow.performClick();
		shadowOf(earn.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> earn.txtTimer.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, earn.lvBlank.getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnErnOk).performClick();

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The saved intent of the scheduled alarm is delivered by hand to AlarmReceiver, which
		// must post exactly one notification.
		Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		new AlarmReceiver().onReceive(context, alarm);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void aBlockedUserIsLoggedOutOnSubscribe() throws Exception {
		signIn("{}");
		final EarnCoinActivity earn = earnTab();
		// The block is set on the server after the tab has loaded, so it is the subscribe call
		// that finds it.
		ParseUser.getCurrentUser().put("IsBlock", true);
		ParseUser.getCurrentUser().save();
		earn.lvFollow.performClick();
		shadowOf(earn.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtErnTitle)).getText().toString().equals("Error"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnErnOk).performClick();
		assertNull(ParseUser.getCurrentUser());
		assertTrue(earn.isFinishing());
	}

	@Test
	public void withoutServerCampaignsThePopularChannelsShow() throws Exception {
		clear("Campaigns");
		// The token lets the tab fill the card with popular channels while the Campaigns class is
		// empty.
		signIn("{AccessToken:'" + googleToken() + "'}");
		final EarnCoinActivity earn = startTab("Earn Coins", EarnCoinActivity.class);
		until(() -> earn.txtFstUsername.getText().toString().equals("Daily Science"));
		assertEquals("Science in five minutes", earn.txtFstDscrptn.getText().toString());
		// That channel's following count is shown in short form as 1.5m.
		assertEquals("1.5m", earn.txtFollowing.getText().toString());

		// an empty page is asked again at once, three times, and then every 30 seconds
		until(() -> !earn.isCampaignCalling);
		// Campaigns appear only after the immediate retries have ended, so only the 30-second poll
		// can bring First Channel in.
		twoCampaignsOfAnotherUser();
		shadowOf(earn.getMainLooper()).idleFor(Duration.ofSeconds(30));
		until(() -> earn.txtFstUsername.getText().toString().equals("First Channel"));
	}

	@Test
	public void watchingATrailerEarnsItsCoins() throws Exception {
		signIn("{}");
		EarnCoinActivity earn = earnTab();
		earn.lvWatch.performClick();
		until(() -> TabbedActivityTest.balance().equals("105"));
		// Watching earns 5 coins, which shows both in the tab bar and in the stored user.
		assertEquals(105, coins(ParseUser.getCurrentUser().getObjectId()));
	}

	@Test
	public void reportingACampaignRecordsItAndSkipsIt() throws Exception {
		signIn("{}");
		final EarnCoinActivity earn = earnTab();
		earn.findViewById(R.id.txtEarnReport).performClick();
		// Choosing the spam reason records a Report row for the first campaign and moves the card
		// on.
		ShadowDialog.getLatestDialog().findViewById(R.id.txtSpamCampain).performClick();
		until(() -> earn.txtFstUsername.getText().toString().equals("Second Channel"));
		assertNotNull(row("Report", "{\"CampaignId\":\"" + first + "\"}"));
	}

	@Test
	public void theVideosLinkOpensTheChannelsVideos() throws Exception {
		signIn("{}");
		EarnCoinActivity earn = earnTab();
		earn.txtVideos.performClick();
		Intent intent = shadowOf(earn).getNextStartedActivity();
		// The channel id travels as an extra, and the Webview screen uses it for its title and for
		// the channel videos page it loads.
		assertEquals("UCFirstChannel", intent.getStringExtra("channelId"));
		Webview web = Robolectric.buildActivity(Webview.class, intent).setup().get();
		assertEquals("First Channel", ((TextView) web.findViewById(R.id.txtWebTitle)).getText().toString());
		WebView browser = (WebView) web.findViewById(R.id.webView1);
		assertEquals("https://www.youtube.com/channel/UCFirstChannel/videos", shadowOf(browser).getLastLoadedUrl());
	}
}
