/*
 * Checks that the two list adapters bind data into row views under Robolectric. DataAdapter turns
 * a tweet JSON object into a row, and DataDetailAdapter turns Parse package objects into purchase
 * rows. Each test inflates a row through getView with no recycled view and reads the widgets back
 * by id. The first test also rebinds the same row after changing the data, so a recycled row must
 * pick up the new state rather than keep the old one.
 */
package com.lorleza.FastTubeAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvodex.adapter.DataAdapter;
import com.galvodex.adapter.DataDetailAdapter;
import com.parse.ParseObject;
import com.parse.ParseTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends ParseTestCase {

	/**
	 * Reads a row widget's text by id; the cast fails if the id belongs to anything but a
	 * TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aTweetRowShowsTheRetweetedAuthorTheDateAndTheMedia() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A retweet: the outer user is the one who retweeted, while the name and handle the row
		// should show come from retweeted_status and the counts from the top level.
		JSONObject tweet = new JSONObject("{created_at:'Wed Aug 27 13:08:45 +0000 2008', retweet_count:4, text:'hello',"
				+ " retweeted:true, favorited:true, favorite_count:9, user:{name:'Me', screen_name:'me', profile_image_url:'https://lh3.googleusercontent.com/a.png'},"
				+ " retweeted_status:{user:{name:'Origin', screen_name:'origin', profile_image_url:'https://lh3.googleusercontent.com/b.png'}},"
				+ " entities:{media:[{media_url:'https://lh3.googleusercontent.com/media.png'}]}}");
		DataAdapter adapter = new DataAdapter(activity, new ArrayList<JSONObject>(Arrays.asList(tweet)), activity.getLayoutInflater());
		View row = adapter.getView(0, null, null);
		// The created_at value is shown reformatted as month/day/year.
		assertEquals("08/27/2008", text(row, R.id.txt_LvGTData_Date));
		// Name and handle come from retweeted_status, not from the outer user, and the handle gets
		// an @ prefix.
		assertEquals("Origin", text(row, R.id.txt_LvGTData_Name));
		assertEquals("@origin", text(row, R.id.txt_LvGTData_UserName));
		assertEquals("4", text(row, R.id.txt_LvGTData_ReTweet));
		assertEquals("9", text(row, R.id.txt_LvGTData_Favorites));
		final ImageView media = (ImageView) row.findViewById(R.id.img_LvGTData_Msg);
		assertEquals(View.VISIBLE, media.getVisibility());
		// The media image is checked through until rather than at once, so the drawable may arrive
		// after getView returns.
		until(() -> media.getDrawable() != null);
		ImageView fav = (ImageView) row.findViewById(R.id.img_LvGTData_Favorites);
		assertEquals(R.drawable.fav_icon, shadowOf(fav.getDrawable()).getCreatedFromResId());
		tweet.put("favorited", false);
		// Passing the old row as convertView checks that a recycled row switches to the gray icon
		// once favorited is false.
		adapter.getView(0, row, null);
		assertEquals(R.drawable.fav_icon_cell_gray, shadowOf(fav.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPackageRowShowsItsTextSaleAndCost() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ParseObject onSale = new ParseObject("PromoteMaster");
		onSale.put("DisplayText", "100");
		onSale.put("IsSale", true);
		onSale.put("Coins", 50);
		ParseObject plain = new ParseObject("PromoteMaster");
		plain.put("DisplayText", "10");
		plain.put("Coins", 8);
		ArrayList<ParseObject> packages = new ArrayList<ParseObject>(Arrays.asList(onSale, plain));
		// The last constructor argument picks the label: 1 gives the Followers suffix here and 3
		// gives Retweets below. The cost shows as the Coins value with a minus sign, so 50 becomes
		// -50.
		View row = new DataDetailAdapter(activity, packages, activity.getLayoutInflater(), 1).getView(0, null, null);
		assertEquals("100 Followers", text(row, R.id.txt_LVGTData_Detail_Text));
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_LVGTData_sale).getVisibility());
		assertEquals("-50", text(row, R.id.txt_LVGTData_Detail_Value));
		row = new DataDetailAdapter(activity, packages, activity.getLayoutInflater(), 3).getView(1, null, null);
		assertEquals("10 Retweets", text(row, R.id.txt_LVGTData_Detail_Text));
		// The second package has no IsSale field, so its sale label is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.txt_LVGTData_sale).getVisibility());
	}
}
