/*
 * Checks the Settings tab: the version line, that Support sends out a mail carrying the support
 * address plus the signed-in user's channel name and UserId, and that Share offers the screen's
 * image file as an image stream.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.parse.ParseTestCase;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ParseTestCase {

	@Test
	public void versionSupportMailAndShare() throws Exception {
		ParseUser user = signIn("{FullName:'Settings Channel'}");
		SettingsActivity settings = startTab("Settings", SettingsActivity.class);
		assertEquals("FastTube Version 1.0", settings.txtVersion.getText().toString());

		settings.txtSupport.performClick();
		// The started intent carries the mail intent inside EXTRA_INTENT, as a chooser does, so
		// the mail is read from that extra.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@fasttube.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Channel Name: Settings Channel\nUserID: " + user.getString("UserId")));

		// The image file must already hold bytes before Share is clicked, or the stream checked
		// below would be empty.
		assertTrue(settings.file.length() > 0);
		settings.txtShare.performClick();
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertEquals(Uri.fromFile(settings.file), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
