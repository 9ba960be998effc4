/*
 * Tests the Messages tab, which lists only the ReturnCoinsTrack records where the signed-in user
 * is the owner or the actor, newest first. The tab also stores the date of its last load and
 * fetches new records when the tab bar's reload image is tapped. Three records are made: one to
 * the user, one by the user, and one between other users only.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends ParseTestCase {

	@Test
	public void theUsersRecordsShowNewestFirstAndReloadFetchesNewOnes() throws Exception {
		ParseUser user = signIn("{}");
		String me = pointer("_User", user.getObjectId());
		String other = pointer("_User", create("_User", "{username:'other" + System.nanoTime() + "', password:'pw'}"));
		create("ReturnCoinsTrack", "{UserId:" + me + ", ActionUserId:" + other + ", Message:'Other sent you 5 coins'}");
		create("ReturnCoinsTrack", "{UserId:" + other + ", ActionUserId:" + me + ", Message:'You sent 3 coins'}");
		// This record names only the other user, so it stays out of the list of two.
		create("ReturnCoinsTrack", "{UserId:" + other + ", ActionUserId:" + other + ", Message:'not mine'}");
		final MessageActivity messages = startTab("Messages", MessageActivity.class);
		until(() -> MessageActivity.arrMessage.size() == 2);
		ListView list = (ListView) messages.findViewById(R.id.lv_Message);
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		assertEquals("You sent 3 coins", first.getText().toString());
		// The last load date is kept in the MessageCount preferences and must be set once loading
		// is done.
		String lastDate = messages.getSharedPreferences("MessageCount", Context.MODE_PRIVATE).getString("lastDate", "");
		assertFalse(lastDate.isEmpty());

		create("ReturnCoinsTrack", "{UserId:" + me + ", ActionUserId:" + other + ", Message:'Other sent you 7 coins'}");
		// Tapping the tab bar's reload image brings in the new record, which shows first as the
		// newest of three.
		TabbedActivity.actionBarLayout.findViewById(R.id.imgActionbar).performClick();
		until(() -> MessageActivity.arrMessage.size() == 3);
		assertEquals("Other sent you 7 coins", MessageActivity.arrMessage.get(0).getString("Message"));

		// started before the tab bar that holds its reload button
		TabbedActivity.actionBarLayout = null;
		// Without a tab bar layout the screen finishes during create.
		assertTrue(Robolectric.buildActivity(MessageActivity.class).create().get().isFinishing());
	}
}
