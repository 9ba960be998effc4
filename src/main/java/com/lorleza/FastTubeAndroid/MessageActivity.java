/*
 * Lists the coin-tracking records in which the current user is either the acting user or the
 * target user, newest first. GetMessage refills the static arrMessage list in place, and the
 * adapter reads from that same list. It runs on every onResume and whenever the action-bar image
 * is tapped. After each successful load that returns records, the newest record's creation time is
 * saved as text under lastDate in the MessageCount preferences.
 */
package com.lorleza.FastTubeAndroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvodex.adapter.MessageAdapter;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends TabBaseActivity {

	ListView lvMessage;

	/**
	 * Static and shared with the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter keeps a valid reference.
	 */
	public static ArrayList<ParseObject> arrMessage = new ArrayList<ParseObject>();

	MessageAdapter adapter;

	public SharedPreferences sharedPreference;

	ImageView imgReload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.message_layout);
			sharedPreference = getApplicationContext().getSharedPreferences("MessageCount", Context.MODE_PRIVATE);
			lvMessage = (ListView) findViewById(R.id.lv_Message);
			// The reload image lives in TabbedActivity's static action-bar layout, which must be
			// set before this activity is created; otherwise the catch below sends the user back
			// to MainActivity.
			imgReload = (ImageView)  TabbedActivity.actionBarLayout.findViewById(R.id.imgActionbar);
			imgReload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
					GetMessage();
				}
			});
			
			adapter = new MessageAdapter(getApplicationContext(), arrMessage,getLayoutInflater());
			lvMessage.setAdapter(adapter);
		} catch (Exception e) {
			// Any setup failure restarts MainActivity in a fresh task and closes this screen.
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the tab comes back; the adapter set up in onCreate must exist before
		// this runs.
		GetMessage();
	}

	private void GetMessage() {

		// Two queries on the same class, joined with OR: records where the current user performed
		// the action, or where the current user is the target.
		ParseQuery<ParseObject> qu1 = new ParseQuery<ParseObject>(ConstantKey.kLBReturnCoinsTrackClassKey);
		qu1.whereEqualTo(ConstantKey.kLBReturnCoinsTrackActionUserId,ParseUser.getCurrentUser());

		ParseQuery<ParseObject> qu2 = new ParseQuery<ParseObject>(ConstantKey.kLBReturnCoinsTrackClassKey);
		qu2.whereEqualTo(ConstantKey.kLBReturnCoinsTrackUserId,ParseUser.getCurrentUser());

		ArrayList<ParseQuery<ParseObject>> arr = new ArrayList<ParseQuery<ParseObject>>();
		arr.add(qu1);
		arr.add(qu2);

		ParseQuery<ParseObject> query2 = ParseQuery.or(arr);
		// Descending order puts the newest record at index 0, which is the one recorded as
		// lastDate.
		query2.orderByDescending(ConstantKey.kLBCreatedAt);
		query2.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> arrMessages, ParseException e) {
				if (e == null) {
					Log.e("List : ", arrMessages.toString());
					arrMessage.clear();
					if (arrMessages.size() >= 0) {
						arrMessage.addAll(arrMessages);
					}
					adapter.notifyDataSetChanged();
					
					SharedPreferences preferences = getApplicationContext().getSharedPreferences("MessageCount", Context.MODE_PRIVATE);
					if (arrMessage.size() > 0) {
						SharedPreferences.Editor editor = preferences.edit();
						// Stored as Date.toString text and written only when at least one record
						// came back, so an empty result keeps the previous value.
						editor.putString("lastDate", arrMessage.get(0).getCreatedAt().toString());
						editor.commit();
					}
				} else {
					// On error the old list and adapter contents are left unchanged.
					ConstantValue.ShowErrorDialog(MessageActivity.this, "Error", "Please try again later...");
				}
				// Dismissed on both outcomes; onResume reloads without showing the HUD, so only a
				// tap on the reload image puts it up first.
				SVProgressHUD.dismiss(getApplicationContext());
			}
		});
	}
}
