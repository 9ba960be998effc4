/*
 * Drives SpamUserActivity in both of its modes. It opens as a coin gift from the Free Coins tab,
 * or as a user report when isComeFromFreegift is false. Each test signs in a fresh user, searches
 * for one shared, uniquely named second user and picks that user. It then checks the rows and
 * balances on the server after the action button is pressed. The helpers are called in order:
 * open, then search or pickZed, then the click.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SpamUserActivityTest extends ParseTestCase {

	/**
	 * The random suffix makes the searched name new on every run, so an exact-name search finds
	 * only this user.
	 */
	String zed = "Zed" + UUID.randomUUID().toString().substring(0, 8);
	String zedId;

	/** Opens the screen as Free Coins' Gift (gift) or the campaign's Report user, with another user to find. */
	SpamUserActivity open(boolean gift) throws Exception {
		// The second user is created once per test instance and reused when open is called again
		// within the same test.
		if (zedId == null)
			zedId = create("_User", "{username:'" + zed + "', password:'pw', FullName:'" + zed + "', UserName:'UC" + zed
				+ "', AvailableCoins:5, TotalCoins:5}");
		// Every open signs in a new user holding 100 coins, so "me" changes after each open.
		signIn("{}");
		FreeCoinsActivity free = startTab("Free Coins", FreeCoinsActivity.class);
		free.txtGift.performClick();
		Intent intent = shadowOf(free).getNextStartedActivity();
		if (!gift) // as Earn Coins' report dialog opens it
			intent.putExtra("isComeFromFreegift", false);
		return Robolectric.buildActivity(SpamUserActivity.class, intent).setup().get();
	}

	void search(SpamUserActivity spam, String text) {
		spam.edtDlgSearch.setText(text);
		// Advances the main looper's clock by 800 ms, so that work the text change posted with a
		// delay gets to run.
		shadowOf(spam.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	void pickZed(final SpamUserActivity spam) throws Exception {
		search(spam, zed.toLowerCase());
		// The results come back from the server asynchronously, so the list is polled until it
		// holds exactly the one match.
		until(() -> spam.arrPfObj.size() == 1);
		spam.lvDlgSearch.performItemClick(null, 0, 0);
		assertEquals(zed, spam.txtName.getText().toString());
		assertEquals("@UC" + zed, spam.txtUserName.getText().toString());
		assertFalse(spam.dlgBlkUser.isShowing());
	}

	@Test
	public void theSearchFindsUsersFromTwoCharactersOn() throws Exception {
		final SpamUserActivity spam = open(false);
		// A single character shows the alert at once, with no wait for the server.
		search(spam, "Z");
		assertEquals("Username not found. Please try again.", spam.txtBlkAlert.getText().toString());
		assertEquals(View.VISIBLE, spam.txtBlkAlert.getVisibility());
		search(spam, "nobody-" + UUID.randomUUID());
		// A text of two or more characters goes to the server, so the alert appears only after the
		// reply.
		until(() -> spam.txtBlkAlert.getVisibility() == View.VISIBLE);
		assertEquals("Username not found. Please try again.", spam.txtBlkAlert.getText().toString());
		pickZed(spam);
		assertEquals(View.VISIBLE, spam.lvSpam.getVisibility());
	}

	@Test
	public void reportingThePickedUserRecordsTheReport() throws Exception {
		final SpamUserActivity spam = open(false);
		pickZed(spam);
		spam.txtSpamUser.performClick();
		// The screen finishes only once the report has been handled, so the row is checked after
		// that.
		until(spam::isFinishing);
		assertNotNull(row("Report", "{\"ReportedUser\":" + pointer("_User", zedId) + "}"));
	}

	@Test
	public void coinsMoveToThePickedUserUpToTheBalance() throws Exception {
		SpamUserActivity spam = open(true);
		String me = ParseUser.getCurrentUser().getObjectId();
		// The seek bar's maximum is the signed-in user's balance of 100.
		assertEquals(100, spam.sBar.getMax());
		pickZed(spam);
		assertEquals("Transfer 100 Coins", spam.txtSpamUser.getText().toString());
		spam.txtSpamUser.performClick();
		until(spam::isFinishing);
		// Worked numbers: the full 100 moves, so the sender goes from 100 to 0 and the receiver
		// from 5 to 105.
		assertEquals(0, coins(me));
		assertEquals(105, coins(zedId));

		// A new sender with 100 coins moves 30: the sender ends at 70 and the receiver at 105 + 30
		// = 135.
		spam = open(true);
		me = ParseUser.getCurrentUser().getObjectId();
		pickZed(spam);
		spam.sBar.setProgress(30);
		assertEquals("Transfer 30 Coins", spam.txtSpamUser.getText().toString());
		spam.txtSpamUser.performClick();
		until(spam::isFinishing);
		assertEquals(70, coins(me));
		assertEquals(135, coins(zedId));

		spam = open(true);
		me = ParseUser.getCurrentUser().getObjectId();
		// The server balance drops to 10 after the screen has opened, so a transfer of 30 exceeds
		// it and both balances stay as they were.
		server("PUT", "users/" + me, "{\"AvailableCoins\":10}");
		pickZed(spam);
		spam.sBar.setProgress(30);
		spam.txtSpamUser.performClick();
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage) != null);
		assertEquals("You do not have enough coins", PromoteActivityTest.text(ShadowDialog.getLatestDialog(), R.id.txtDialogMessage));
		assertFalse(spam.isFinishing());
		assertEquals(10, coins(me));
		assertEquals(135, coins(zedId));

		ParseUser.logOut();
		// With no user logged in, the same intent makes the screen finish during setup.
		assertTrue(Robolectric.buildActivity(SpamUserActivity.class, spam.getIntent()).setup().get().isFinishing());
	}
}
