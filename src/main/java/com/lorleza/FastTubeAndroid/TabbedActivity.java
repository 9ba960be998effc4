/*
 * Hosts five tabbed screens under a custom action bar and a left drawer, and keeps the bar, the
 * drawer and a row of radio buttons in step with the selected tab. onCreate wires the bar views,
 * then setTabs adds the tabs, and their order fixes the indexes 0 to 4 that the tab-change
 * listener, changeTabValue and onClick test. Parse queries run in the background: one stores the
 * user's free-gift rows in ConstantKey, and GetMessage counts messages newer than a date kept in
 * SharedPreferences to set the Messages badge. onResume refetches the current user, then either
 * shows a blocked dialog or refreshes the coin label.
 */
package com.lorleza.FastTubeAndroid;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvodex.constant.BadgeView;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TabbedActivity extends TabActivity implements View.OnClickListener {
	
	TabHost tabHost;
	ImageView imgAccount, imgAftAccount,imgReload;
	TextView txtHelp, txtTitle;
	/**
	 * Static so that the static UpdateAvilableCoin can set it without an instance; it holds the
	 * view bound by the most recent onCreate.
	 */
	static TextView txtAvil_Coin;
	public static ListView lvAccount;
	public static LinearLayout lvAddAccount;
	LinearLayout lvActionBar, lvAftActionBar;

	public static DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	public static ViewGroup actionBarLayout;

	/**
	 * Created in addTab for the Messages tab icon only; it stays null until that tab has been
	 * added.
	 */
	private BadgeView Badge;
	RadioGroup rgTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_layout);

		// Inflated with no parent because it is handed to the action bar as its custom view just
		// below.
		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.actionbar, null);
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		rgTab=(RadioGroup)findViewById(R.id.rg_Tab);

		lvActionBar = (LinearLayout) actionBarLayout.findViewById(R.id.layout_actionbar);
		lvAftActionBar = (LinearLayout) actionBarLayout.findViewById(R.id.layout_Aft_actionbar);
		imgAccount = (ImageView) actionBarLayout.findViewById(R.id.imgActionAccount);
		imgAftAccount = (ImageView) actionBarLayout.findViewById(R.id.imgActionAftAccount);
		imgReload=(ImageView)actionBarLayout.findViewById(R.id.imgActionbar);
		txtHelp = (TextView) actionBarLayout.findViewById(R.id.txtActionbarHelp);
		txtTitle = (TextView) actionBarLayout.findViewById(R.id.txtActionbarCenter);
		txtAvil_Coin = (TextView) actionBarLayout.findViewById(R.id.txtActionbarRight);

		lvAccount = (ListView) findViewById(R.id.lvDrawerAccount);
		lvAddAccount = (LinearLayout) findViewById(R.id.layoutTabAddAccount);
		// The drawer starts locked closed; only the Promote tab (index 1) unlocks it, in the
		// tab-change listener.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		imgAccount.setOnClickListener(this);
		imgAftAccount.setOnClickListener(this);
		txtHelp.setOnClickListener(this);
		txtAvil_Coin.setOnClickListener(this);
		imgReload.setOnClickListener(this);
		lvAddAccount.setOnClickListener(this);
		txtTitle.setText("Earn Coins");

		// The toggle swaps the two action bar layouts: lvActionBar shows while the drawer is
		// closed, lvAftActionBar while it is open.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_launcher, R.string.app_name, R.string.app_name) {

			@Override
			public void onDrawerClosed(View drawerView) {
				lvActionBar.setVisibility(View.VISIBLE);
				lvAftActionBar.setVisibility(View.GONE);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				lvActionBar.setVisibility(View.GONE);
				lvAftActionBar.setVisibility(View.VISIBLE);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Skipped when offline; the result is stored only when it is non-empty, so an empty reply
		// leaves any earlier ConstantKey list in place.
		if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
			ParseQuery<ParseObject> parseQuery = new ParseQuery<ParseObject>(ConstantKey.kLBFreeGiftUserClassKey);
			parseQuery.whereEqualTo(ConstantKey.kLBAppUserId, ParseUser.getCurrentUser());
			parseQuery.findInBackground(new FindCallback<ParseObject>() {  
				@Override  
				public void done(List<ParseObject> result, ParseException e) {  
					if (e == null && result != null && result.size() > 0) {  
						ConstantKey.arrFreeGiftUserAppList = (ArrayList<ParseObject>) result;
						ConstantValue.getAppInstallationEarnCoins(TabbedActivity.this);
					}
				}  
			});
		}

		// Must run before the listener is set, because the tabHost field is assigned only inside
		// addTab.
		setTabs();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				changeTabValue();
				// Relocking on every change and then unlocking just for tab 1 means leaving
				// Promote always locks the drawer again.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				if (tabHost.getCurrentTab() == 1) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else if(tabHost.getCurrentTab()==3){

					// Opening Messages clears the unread badge set by GetMessage.
					Badge.hide();
				}else if(tabHost.getCurrentTab()==2){
					if (ConnectionDetector.isNetAvaliable(getApplicationContext()))
						GetMessage();
				}
				// The radio group's children are expected in the same order as the tabs, so the
				// tab index selects the matching button.
				RadioButton rb=(RadioButton)rgTab.getChildAt(tabHost.getCurrentTab());
				rb.setChecked(true);
			}
		});
	}

	private void setTabs() {
		try {

			addTab("Earn Coins", R.drawable.tabbar_earncoins, EarnCoinActivity.class);
			addTab("Promote", R.drawable.tabbar_promote, PromoteActivity.class);
			addTab("Free Coins", R.drawable.tabbar_freegifts, FreeCoinsActivity.class);
			addTab("Messages", R.drawable.tabbar_message, MessageActivity.class);	
			addTab("Settings", R.drawable.tabbar_setting, SettingsActivity.class);

		} catch (Exception e) {
			// Any exception while building the tabs recreates the whole activity.
			super.recreate();
			System.out.println("ReCreate : ");
		}
	}

	private void addTab(String labelId, int drawableId, Class<?> c) {

		// getTabHost returns the activity's single host, so assigning it here on every call is
		// what sets the field used later.
		tabHost = getTabHost();
		tabHost.getTabWidget().setDividerDrawable(null);
		Intent intent = new Intent(this, c);
		// The tag is "tab" plus the label, for example "tabMessages".
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_row, getTabWidget(), false);

		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
		// Only the Messages icon gets a badge.
		if (labelId.equals("Messages")) {
			Badge = new BadgeView(this, icon);
			Badge.setBadgePosition(5);
		}
	}
	private void GetMessage() {
		
		// Two queries joined with or match rows where the current user is either the action user
		// or the user, newest first.
		ParseQuery<ParseObject> qu1 = new ParseQuery<ParseObject>(ConstantKey.kLBReturnCoinsTrackClassKey);
		qu1.whereEqualTo(ConstantKey.kLBReturnCoinsTrackActionUserId, ParseUser.getCurrentUser());

		ParseQuery<ParseObject> qu2 = new ParseQuery<ParseObject>(ConstantKey.kLBReturnCoinsTrackClassKey);
		qu2.whereEqualTo(ConstantKey.kLBReturnCoinsTrackUserId, ParseUser.getCurrentUser());


		ArrayList<ParseQuery<ParseObject>> arr=new ArrayList<ParseQuery<ParseObject>>();
		arr.add(qu1);
		arr.add(qu2);
		ParseQuery<ParseObject> query2 = ParseQuery.or(arr);
		query2.orderByDescending(ConstantKey.kLBCreatedAt);
		query2.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> result, ParseException e) {
				if (e==null) {
					ArrayList<ParseObject> arrMessage=new ArrayList<ParseObject>();
					Log.e("List : ", result.toString());
					// The size check always passes, so every fetched row is copied.
					if(result.size()>=0){
						arrMessage.addAll(result);

					}
					SharedPreferences sPrfNotify = getApplicationContext().getSharedPreferences("MessageCount", Context.MODE_PRIVATE);  
					String strDate = sPrfNotify.getString("lastDate", "");
					Log.e("Date", ""+strDate);

					Date prfDate = null;
					if(!strDate.equals("")){
						// The stored value comes from Date.toString(), which is always English
						SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
						try{ prfDate = sdf.parse(strDate); } 
						catch(java.text.ParseException ex){
							System.out.println(ex.toString());
						}
					}
					// With no stored date, as on a first run, no badge is shown and only the
					// newest date is saved below.
					if(prfDate!=null){
						int nCount=0;
						// Example: stored date 10:00:00 and messages created at 10:05 and 09:50
						// give nCount 1, so the badge reads "1".
						for (int i = 0; i < arrMessage.size(); i++) {
							if(CompareDate(prfDate,arrMessage.get(i).getCreatedAt())){
								nCount++;
							}	
						}
						if(nCount!=0){
							Badge.setText(String.valueOf(nCount));
							Badge.show();
						}
					}
					if(arrMessage.size()>0){
						SharedPreferences.Editor preferencesEditor = sPrfNotify.edit();
						// Index 0 is the newest row because of the descending order; its toString
						// form is the one the parse above expects on the next call.
						preferencesEditor.putString("lastDate", arrMessage.get(0).getCreatedAt().toString());
						preferencesEditor.commit();
					}

				} else {
					Log.e("Message : ", e.toString());


				}
			}
		});
	}

	/**
	 * Formats both dates to whole seconds and parses them back, dropping milliseconds, then
	 * returns true only when two is strictly after one. Example: 10:00:00.200 and 10:00:00.900
	 * both become 10:00:00, so the result is false. A parse failure also gives false.
	 */
	private boolean CompareDate(Date one,Date two) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String PrfDate = sdf.format(one);
		String currentDate = sdf.format(two);
		Date fst = null;
		Date scnd = null;
		try {
			fst = sdf.parse(PrfDate);
			scnd = sdf.parse(currentDate);
		} catch (java.text.ParseException e1) {
			e1.printStackTrace();
		}
		if (fst != null && scnd != null && scnd.after(fst)) {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Runs only when online and a user is logged in.
			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
				if (ParseUser.getCurrentUser() != null) {
					ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
						@Override
						public void done(ParseUser object, ParseException e) {

							if (e == null && object != null) {
								// The reported flag is tested first, so a user with both flags
								// sees the reported message.
								if (ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserisReportedBlocked)) {
									ConstantValue.ShowAlertDialog(TabbedActivity.this,
											TabbedActivity.this.getResources().getString(R.string.app_name),
											"You've been reported as SPAM by other users and is BLOCKED from our service.  Please email us at "
													+ ConstantKey.kSupportEmail + " to resolve.", null, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
								} else if (ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserIsBlock)) {
									ConstantValue.ShowAlertDialog(TabbedActivity.this,
											TabbedActivity.this.getResources().getString(R.string.app_name),
											"You are blocked from the app because of your recent activity. Your actions have been marked as spam. (Please email support at "
													+ ConstantKey.kSupportEmail + " to resolve the issue.)", null, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

								} else {

									// The coin label is refreshed only for users with neither
									// block flag, and only after the fetch has returned.
									UpdateAvilableCoin();
								}
							}
						}
					});
				}
			}
		} catch (Exception ex) {
			// Any exception restarts MainActivity in a fresh task, clearing this activity's back
			// stack.
			Intent goToNextActivity = new Intent(getApplicationContext(), MainActivity.class);
			goToNextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(goToNextActivity);
		}

	}

	private void changeTabValue() {

		// Change header title and action bar items for the current tab
		if (tabHost.getCurrentTab() == 0) {
			txtTitle.setText("Earn Coins");
			imgAccount.setVisibility(View.INVISIBLE);
			txtHelp.setVisibility(View.GONE);
			imgReload.setVisibility(View.GONE);
			txtAvil_Coin.setVisibility(View.VISIBLE);
		} else if (tabHost.getCurrentTab() == 1) {
			txtTitle.setText("Promote");
			imgAccount.setVisibility(View.VISIBLE);
			txtHelp.setVisibility(View.GONE);
			imgReload.setVisibility(View.GONE);
			txtAvil_Coin.setVisibility(View.VISIBLE);
		} else if (tabHost.getCurrentTab() == 2) {
			txtTitle.setText("Free Coins");
			imgAccount.setVisibility(View.INVISIBLE);
			txtHelp.setVisibility(View.GONE);
			imgReload.setVisibility(View.GONE);
			txtAvil_Coin.setVisibility(View.VISIBLE);
		} else if (tabHost.getCurrentTab() == 3) {
			txtTitle.setText("Messages");
			imgAccount.setVisibility(View.INVISIBLE);
			// The Messages tab swaps the coin label for the reload icon.
			imgReload.setVisibility(View.VISIBLE);
			txtAvil_Coin.setVisibility(View.GONE);
			txtHelp.setVisibility(View.GONE);
			imgReload.setImageResource(R.drawable.navbar_reload_btn);
		} else if (tabHost.getCurrentTab() == 4) {
			txtTitle.setText("Settings");
			imgAccount.setVisibility(View.INVISIBLE);
			// Only the Settings tab shows the help link.
			txtHelp.setVisibility(View.VISIBLE);
			imgReload.setVisibility(View.GONE);
			txtAvil_Coin.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both account buttons act only on the Promote tab, where the drawer is unlocked.
		case R.id.imgActionAftAccount:
			if (tabHost.getCurrentTab() == 1)
				mDrawerLayout.closeDrawer(Gravity.START);
			break;
		case R.id.imgActionAccount:
			if (tabHost.getCurrentTab() == 1)
				mDrawerLayout.openDrawer(Gravity.START);
			break;
		case R.id.txtActionbarHelp:
			Intent goHelp = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(goHelp);
			break;
		case R.id.txtActionbarRight:
			// The coin label opens the store only when online; otherwise an error dialog is shown.
			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
				Intent i = new Intent(getApplicationContext(), StoreActivity.class);
				startActivity(i);
			} else
				ConstantValue.ShowErrorDialog(TabbedActivity.this, "", "Please check internet connection");
			break;
		}
		
	}

	/**
	 * Reads the coins from the current user's locally held data, so it shows fresh values only
	 * after a fetch; it needs a logged-in user.
	 */
	public static void UpdateAvilableCoin() {
		String Avil_bal = String.valueOf(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins));
		txtAvil_Coin.setText(Avil_bal);
	}
}
