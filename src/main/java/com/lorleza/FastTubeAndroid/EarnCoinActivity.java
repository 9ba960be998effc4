/*
 * Shows one channel campaign at a time and lets the user subscribe to it for coins, skip it,
 * report it or watch a rewarded video ad. Campaigns come from two queues.
 * arrCampaignListFromServer is filled by a Parse cloud function, and arrCampaignList is built from
 * YouTube Data API most-popular videos. The head of the server queue wins whenever that queue is
 * non-empty. changeCampaign renders whatever the current state is: a countdown while the stored
 * ReachLimit time lies ahead, a blank view when both queues are empty, otherwise the head
 * campaign. Follow and skip pop the head, refetch when a queue runs low, then re-render.
 */
package com.lorleza.FastTubeAndroid;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.ServiceHandler;
import com.galvodex.constant.TextTypeFace;
import com.galvodex.notification.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for its views and as AdColony ad, reward and availability
 * listener, so all those callbacks land on this instance and share its fields.
 */
public class EarnCoinActivity extends TabBaseActivity implements OnClickListener,AdColonyAdListener,AdColonyV4VCListener,AdColonyAdAvailabilityListener {
	RoundedImageView imgFstProfile;
	ImageView imgFstBanner,imgFollow;
	TextView txtFollower,txtFollowing,txtFstUsername,txtFstDscrptn,txtWatchTrailer,txtFollow,txtActionCoin;
	TextView txtVideos,txtTimer,txtTimerTitle;
	/**
	 * Extended once in onCreate with the trailer coin count and " )". For 5 coins it becomes
	 * "Watch a trailer (+5 )", and the image span then covers the space just before ")".
	 */
	String strWatchTrailar="Watch a trailer (+";
	LinearLayout lvSkip,lvWatch,lvFollow,lvProfile,lvReport,lvBlank,lvEarn;
	AQuery aQuery;
	SharedPreferences pref;
	String strLastTwitId="0";
	/**
	 * Name of the private preferences file holding the recent-query parameters, the ReachLimit
	 * timestamp and the ISNewInstallation flag.
	 */
	String MyPREFERENCES = "Campaigns";
	/**
	 * Counts consecutive empty responses from the campaigns cloud function. After more than three,
	 * it resets to 0 and the next retry is delayed 30 seconds.
	 */
	int failedAttempt = 0;
	/**
	 * isCampaignFromOurServer records which queue the shown campaign came from; skip and follow
	 * read it to know which queue to pop. isCampaignCalling blocks a second getCampaignsFromServer
	 * request while one is in flight.
	 */
	boolean isCampaignFromOurServer = false,isCampaignCalling;
	AdColonyV4VCAd v4vc_ad;
	ServiceHandler handler = new ServiceHandler();
	
	/**
	 * Created on the main thread in onCreate, so AdColony availability callbacks can hand the
	 * trailer-button update back to that thread.
	 */
	Handler button_text_handler;
	Runnable button_text_runnable;
	RelativeLayout layoutErn;
	/**
	 * Campaigns from the cloud function; index 0 is the one shown whenever this list is non-empty.
	 */
	ArrayList<ParseObject> arrCampaignListFromServer = new ArrayList<ParseObject>();
	/**
	 * Campaigns built locally from the YouTube feed; used only while the server queue is empty.
	 */
	ArrayList<ParseObject> arrCampaignList = new ArrayList<ParseObject>();
	/**
	 * The three kRecent values are sent to the campaigns cloud function and replaced by the values
	 * it returns. They are persisted in pref so they carry across launches.
	 */
	int kRecentLimit;
	String kRecentOrder;
	boolean kRecentChange;
	/**
	 * Epoch milliseconds until which following is blocked; 0 or any past time means no block.
	 */
	long kReachLimit;
	/**
	 * At most one timer runs: changeCampaign cancels the previous one before starting another, and
	 * onDestroy cancels the last.
	 */
	CountDownTimer countDownTimer;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup, for example a missing current user or configuration key,
		// sends the user to MainActivity on a cleared task.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.earn_coin_layout);
			
			// AdColony is configured before its listeners are added and before any ad can be
			// requested from this screen.
			AdColony.configure(this, "version:1.0,store:google", ConstantKey.kAdColonyAppId, ConstantKey.kAdColonyZoneId);  
			if ( !AdColony.isTablet() ) 
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			AdColony.addV4VCListener( this );  
		    AdColony.addAdAvailabilityListener( this );  
			
		    pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			aQuery = new AQuery(getApplicationContext());
			// Binds all view fields; it must run before any of them is touched below.
			CreateXml();
			// objAppType holds the app-wide configuration that every coin amount here is read
			// from; without it the screen restarts at MainActivity.
			if (ConstantKey.objAppType != null) {

				// isNetwork is not declared in this class, so it comes from TabBaseActivity.
				if (isNetwork) {
					strWatchTrailar= strWatchTrailar.concat(String.valueOf(ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterWatchTrailerCoins))+" )");
					SpannableString text=new SpannableString(strWatchTrailar);
					// indexOf(")") is the last index, so the span covers exactly one character,
					// the space in front of the parenthesis.
					text.setSpan(ConstantValue.getImageSpan(getApplicationContext()), strWatchTrailar.indexOf(")")-1, strWatchTrailar.indexOf(")"), 0);
					txtWatchTrailer.setText(text);
					TabbedActivity.UpdateAvilableCoin();
					// Restores the paging parameters saved from the last server response; the
					// defaults apply only before any response has been stored.
					kRecentLimit = pref.getInt(ConstantKey.kRecentLimit, 0);
					kRecentOrder = pref.getString(ConstantKey.kRecentOrder, "OrderOrder");
					kRecentChange = pref.getBoolean(ConstantKey.kRecentChange, false);
					// A block stored in an earlier session still applies here, so the first
					// changeCampaign can go straight to the countdown.
					kReachLimit = pref.getLong("ReachLimit", 0);
					isCampaignCalling = false;
					
					SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
					// This request is asynchronous, so on create arrCampaignList is always still
					// empty and the feed is requested as well when enabled. Both paths end in
					// changeCampaign, which prefers the server queue once it arrives.
					getCampaignsFromServer();
					
					if(isFeedCampaignEnabled() && arrCampaignList.size() <= 0)
						getCampaigns();
				}else{
					ConstantValue.ShowErrorDialog(EarnCoinActivity.this, "Network Error", "Please check internet connection");
				}
				
				button_text_handler = new Handler();
			    button_text_runnable = new Runnable(){
			      @Override
			      public void run(){
			        // Enables the trailer button only while the zone has rewarded views left;
			        // otherwise it is disabled and drawn at half opacity.
			        if(AdColony.getRemainingV4VCForZone(ConstantKey.kAdColonyZoneId)>0){
			          lvWatch.setClickable(true);
			          lvWatch.setAlpha(1);
			        }
			        else{
			        	lvWatch.setClickable(false);
			        	lvWatch.setAlpha(0.5f);
			        }
			      }
			    };
			}else{
				Intent intMain = new Intent(getApplicationContext(), MainActivity.class);
				intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intMain);
			}
			
			// The notice is shown once; the flag is committed right after, so later launches skip
			// it.
			if (!pref.getBoolean("ISNewInstallation", false)) {
				ConstantValue.ShowErrorDialog(EarnCoinActivity.this, "Important", getResources().getString(R.string.str_Imp));
				  SharedPreferences.Editor editor = pref.edit(); 
				  editor.putBoolean("ISNewInstallation", true);
				  editor.commit();
			}
			int followvalue;
			// Users whose feature type is "NonPremium" see the standard follow reward; any other
			// value shows the premium amount.
			if(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("NonPremium"))
				followvalue = ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnFollow);
			else
				followvalue = ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnFollowPremium);
			
			String strFollow = "Subscribe";
			strFollow = strFollow.concat(" (+" + String.valueOf(followvalue) + " )");
			SpannableString strfinal = new SpannableString(strFollow);
			strfinal.setSpan(ConstantValue.getImageSpan(getApplicationContext()), strFollow.indexOf(")") - 1, strFollow.indexOf(")"),1);
			txtFollow.setText(strfinal);
		}catch(Exception e){
			Intent intMain = new Intent(getApplicationContext(), MainActivity.class);
			intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intMain);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks and onFinish no longer write views or preferences after
		// the activity is gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}
	@Override
	public void onPause() {
	    super.onPause();
	    // AdColony is paused and resumed with the activity lifecycle.
	    AdColony.pause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    AdColony.resume( this );
	}
	 
	/**
	 *  Define the variables and call methods that will contain UI component to be inflated
	 */
	private void CreateXml()
	{
		imgFstProfile = (RoundedImageView)findViewById(R.id.imgEarnFirstProfile);
		lvBlank=(LinearLayout)findViewById(R.id.layoutEarnError);
		lvEarn=(LinearLayout)findViewById(R.id.layoutEarn);
		lvProfile=(LinearLayout)findViewById(R.id.layout_Earn_Mst);
		lvSkip=(LinearLayout)findViewById(R.id.layout_skip);
		lvFollow=(LinearLayout)findViewById(R.id.layout_Follow);			
		lvReport=(LinearLayout)findViewById(R.id.layout_Report);
		lvWatch=(LinearLayout)findViewById(R.id.layout_Watch_Trailar);
		imgFstBanner=(ImageView)findViewById(R.id.imgEarnFirstBackground);
		imgFollow=(ImageView)findViewById(R.id.imgbtnEarnFollow);
		txtFollower=(TextView)findViewById(R.id.txtEarnFirstFollower);
		txtFollowing=(TextView)findViewById(R.id.txtEarnFirstFollowing);
		txtFstUsername=(TextView)findViewById(R.id.txtEarnFirstUsername);
		txtFstDscrptn=(TextView)findViewById(R.id.txtEarnFirstDescription);
		txtWatchTrailer=(TextView)findViewById(R.id.txtEarnWatchTrailar);
		txtFollow=(TextView)findViewById(R.id.txtEarnFollow);
		txtActionCoin=(TextView)findViewById(R.id.txtEarnActionCoin);
		
		txtVideos=(TextView)findViewById(R.id.txtEarnFirstFollowertext);
		txtTimer=(TextView)findViewById(R.id.txtEarnBlankTimer);
		txtTimerTitle=(TextView)findViewById(R.id.txtEarnBlankTimerTitle);
			
		lvSkip.setOnClickListener(EarnCoinActivity.this);
		lvReport.setOnClickListener(EarnCoinActivity.this);
		lvFollow.setOnClickListener(EarnCoinActivity.this);
		lvWatch.setOnClickListener(EarnCoinActivity.this);
		lvProfile.setOnClickListener(EarnCoinActivity.this);
		txtVideos.setOnClickListener(EarnCoinActivity.this);
		findViewById(R.id.txtEarnReport).setOnClickListener(this);
		// The trailer button starts disabled and dimmed until the availability callback reports an
		// ad.
		lvWatch.setClickable(false);
		lvWatch.setAlpha(0.5f);
		// Skip and follow stay hidden until changeCampaign has a campaign to show.
		lvSkip.setVisibility(View.INVISIBLE);
		lvFollow.setVisibility(View.INVISIBLE);
		
		txtFstUsername.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));
		txtFstDscrptn.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));
		txtFollowing.setTypeface(TextTypeFace.helvetica_Light(getApplicationContext()));
		txtFollower.setTypeface(TextTypeFace.helvetica_Light(getApplicationContext()));
		txtVideos.setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
		txtTimer.setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
		txtTimerTitle.setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
		((TextView) findViewById(R.id.txtEarnFirstFollowingtext)).setTypeface(TextTypeFace.helvetica_bold(getApplicationContext()));
	}
	
	/**
	 *  Implement Click Event methods of View
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the displayed channel in Webview. The head is chosen the same way changeCampaign
		// chooses it, so it matches what is on screen.
		case R.id.txtEarnFirstFollowertext:
			ParseObject campaign;
			if (arrCampaignListFromServer.size() > 0)
				campaign = arrCampaignListFromServer.get(0);
			else
				campaign = arrCampaignList.get(0);

			if (campaign != null && campaign.containsKey("ChannelId")) {
				Intent intMain = new Intent(getApplicationContext(),Webview.class);
				intMain.putExtra("channelId", campaign.getString("ChannelId"));
				intMain.putExtra("title", campaign.getString("ChannelName"));
				startActivity(intMain);
			}
			break;
		case R.id.layout_skip:
			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {

				// For the server queue, a refill is requested before popping when at most one item
				// is left. With 2 items no fetch happens and the pop leaves 1; the next skip then
				// fetches and pops to 0. getCampaignsFromServer ignores the call if a request is
				// already running.
				if (isCampaignFromOurServer) {
					if (arrCampaignListFromServer.size() <= 1)
						getCampaignsFromServer();
					if (arrCampaignListFromServer.size() > 0)
						arrCampaignListFromServer.remove(0);
				} else {
					// The feed queue is refilled only once it is empty and the feed is enabled in
					// configuration.
					if (arrCampaignList.size() > 0)
						arrCampaignList.remove(0);

					if (arrCampaignList.size() == 0 && isFeedCampaignEnabled())
						getCampaigns();
				}
				// Re-renders after the pop; with both queues empty this shows the blank view.
				changeCampaign();
			} else {
				ConstantValue.ShowErrorDialog(EarnCoinActivity.this,"Network Error", "Please check internet connection");
			}

			break;
		case R.id.layout_Follow:
			if (ConnectionDetector.isNetAvaliable(getApplicationContext())) {
				// The progress indicator shown here is dismissed inside the cloud callbacks below.
				SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
			
				// Runs on the main thread after the configured loading delay; the queues may
				// change during that delay.
				Runnable runnable = new Runnable() {

					public void run() {
						try {
							ParseObject campaign;
							// Picks the head and the source flag again at run time, so the action
							// applies to whatever is at the head when the delay ends.
							if (arrCampaignListFromServer.size() > 0) {
								campaign = arrCampaignListFromServer.get(0);
								isCampaignFromOurServer = true;
							} else {
								campaign = arrCampaignList.get(0);
								isCampaignFromOurServer = false;
							}
							final HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("clientIP", "");
							int nEarnedCoins;
							int nDeductCoins;
							// Non-premium and premium users earn and pay different amounts; both
							// values are sent and the server applies them.
							if (ParseUser
									.getCurrentUser()
									.getString(ConstantKey.kLBUserFeatureType)
									.equals("NonPremium")) {
								nEarnedCoins = ConstantKey.objAppType
										.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnFollow);
								nDeductCoins = ConstantKey.objAppType
										.getInt(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow);
							} else {
								nEarnedCoins = ConstantKey.objAppType
										.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnFollowPremium);
								nDeductCoins = ConstantKey.objAppType
										.getInt(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollowPremium);
							}
							map.put("coinsToDeduct", nDeductCoins);
							map.put("coinsToIncreament", nEarnedCoins);
							map.put("actionUserID", ParseUser.getCurrentUser()
									.getObjectId());
							map.put("actionUserName", ParseUser
									.getCurrentUser().getString(
											ConstantKey.kLBUserFullName));
							map.put("actionUserFeatureType", ParseUser
									.getCurrentUser().getString(
											ConstantKey.kLBUserFeatureType));
							map.put("actionUserAccessToken", ParseUser
									.getCurrentUser().getString(
											ConstantKey.kLBUserAccessToken));

							ParseUser campaignUser = campaign
									.getParseUser(ConstantKey.kLBCampaignsUserID);
							// Only server campaigns send their owner, campaign id and push flag.
							// For feed campaigns, getCampaigns sets the campaign user to the
							// current user, so the Instagram id and name below come from the
							// current user's own record.
							if (isCampaignFromOurServer) {
								map.put("followUserID",
										campaignUser.getObjectId());
								map.put("campaignId", campaign.getObjectId());
								boolean isPush = campaign
										.getBoolean(ConstantKey.kLBCampaignsIsPush);
								// The isPush key is included only when it is true.
								if (isPush)
									map.put("isPush", isPush);
							}
							map.put("isCampaignFromServer",
									isCampaignFromOurServer);
							map.put("followInstagramUserID", campaignUser
									.getString(ConstantKey.kLBUserUserId));
							map.put("followUserName", campaignUser
									.getString(ConstantKey.kLBUserFullName));
							map.put("channelId", campaign.getString("ChannelId"));

							// Asynchronous. done runs later with either the result map or a
							// ParseException, never both.
							ParseCloud.callFunctionInBackground(
									ConstantKey.kLBFunctionFollowUser, map,
									new FunctionCallback<HashMap<String, Object>>() {
										@Override
										public void done(
												HashMap<String, Object> hashMap,
												ParseException e) {
											if (e == null) {
												Log.e("Result : ",
														hashMap.toString());
												// saveResult is expected to be a list whose last
												// entry may hold a success map with the new coin
												// totals. These are copied into the cached current
												// user, and the tab's coin label is refreshed.
												ArrayList<HashMap<String, Object>> arr = (ArrayList<HashMap<String, Object>>) hashMap
														.get("saveResult");
												if (arr.size() > 0) {
													HashMap<String, Object> dic = arr
															.get(arr.size() - 1);
													if (dic.get("success") != null) {
														HashMap<String, Object> dicCoin = (HashMap<String, Object>) dic
																.get("success");
														ParseUser
																.getCurrentUser()
																.put(ConstantKey.kLBUserAvailableCoins,
																		dicCoin.get(ConstantKey.kLBUserAvailableCoins));
														ParseUser
																.getCurrentUser()
																.put(ConstantKey.kLBUserTotalCoins,
																		dicCoin.get(ConstantKey.kLBUserTotalCoins));
														TabbedActivity.UpdateAvilableCoin();
													}
												}
											} else {
												Log.e("Result : ", e.toString());
												
												// The server error message is parsed as JSON with
												// errorType and errorMessage. The types handled are
												// Error, ReachLimit and Warning; anything else gets
												// a plain OK dialog.
												String strError = e.getMessage();
												// Built fresh for each failure and not cancellable
												// by back press; the Cancel button only dismisses
												// it.
												final Dialog ErrorDialog = new Dialog(
														EarnCoinActivity.this,
														android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
												ErrorDialog.getWindow()
														.requestFeature(
																Window.FEATURE_NO_TITLE);
												ErrorDialog
														.getWindow()
														.setBackgroundDrawableResource(
																R.color.transparent);
												ErrorDialog.setCancelable(false);
												ErrorDialog
														.setContentView(R.layout.earn_error_dialog);
												TextView txttitle = (TextView) ErrorDialog
														.findViewById(R.id.txtErnTitle);
												TextView txtMessage = (TextView) ErrorDialog
														.findViewById(R.id.txtErnMessage);
												Button btnOk = (Button) ErrorDialog
														.findViewById(R.id.btnErnOk);
												Button btnCancel = (Button) ErrorDialog
														.findViewById(R.id.btnErnCancel);
												btnCancel.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														ErrorDialog.dismiss();
													}
												});

												try {
													JSONObject objErr = new JSONObject(
															strError);
													if (objErr != null) {
														String strErrType = objErr
																.getString("errorType");
														String strErrMessage = objErr
																.getString("errorMessage");
														txttitle.setText("Error");
														txtMessage.setText(strErrMessage);
														// Error: only OK is offered. It removes the
														// installation's user link, saves the installation
														// in the background, clears cached query results,
														// logs out and closes the screen.
														if (strErrType
																.equals("Error")) {
															btnCancel.setVisibility(View.GONE);
															btnOk.setText("OK");
															btnOk.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View view) {

																	if (ParseUser
																			.getCurrentUser() != null) {
																		ParseInstallation
																				.getCurrentInstallation()
																				.remove(ConstantKey.kLBInstallationUserId);
																		ParseInstallation
																				.getCurrentInstallation()
																				.saveInBackground();
																		ParseQuery
																				.clearAllCachedResults();
																		ParseUser
																				.logOut();

																		finish();
																	}
																}
															});
														} else if (strErrType
																.equals("ReachLimit")) {
															// ReachLimit: following is blocked until one hour
															// from now. The value is committed and then re-read
															// into kReachLimit, so the changeCampaign call below
															// immediately shows a countdown starting at "60 :
															// 00".
															final Calendar alarmStartTime = Calendar
																	.getInstance();
															alarmStartTime
																	.add(Calendar.HOUR,
																			1);
															SharedPreferences.Editor editor = pref
																	.edit();
															editor.putLong(
																	"ReachLimit",
																	alarmStartTime
																			.getTimeInMillis());
															editor.commit();
															kReachLimit = pref
																	.getLong(
																			"ReachLimit",
																			0);
															changeCampaign();

															btnCancel.setText("NO");
															btnOk.setText("REMIND ME");
															// REMIND ME sets a one-shot RTC alarm to
															// AlarmReceiver at the block's end. Cancelling the
															// same PendingIntent first replaces any earlier
															// reminder instead of adding a second.
															btnOk.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View view) {
																	ErrorDialog
																			.dismiss();
																	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
																	Intent alarmIntent = new Intent(
																			getApplicationContext(),
																			AlarmReceiver.class);
																	PendingIntent pendingIntent = PendingIntent.getBroadcast(
																			getApplicationContext(),
																			0,
																			alarmIntent,
																			0);
																	alarmManager
																			.cancel(pendingIntent);
																	alarmManager
																			.set(AlarmManager.RTC,
																					alarmStartTime.getTimeInMillis(),
																					pendingIntent);
																}
															});
														} else if (strErrType
																.equals("Warning")) {
															System.out
																	.println(strErrMessage);
															// An "Invalid Credentials" warning refreshes the
															// token, then reloads the user's channel and copies
															// Subscribers, posts and the new access token into
															// the current user. The return skips the dialog and
															// the queue pop below, so the same campaign stays
															// shown, and the progress indicator is dismissed in
															// the nested callbacks instead.
															if (strErrMessage
																	.equals("Invalid Credentials")) {

																HashMap<String, Object> param = new HashMap<String, Object>();
																ParseCloud
																		.callFunctionInBackground(
																				"refreshToken",
																				param,
																				new FunctionCallback<HashMap<String, Object>>() {

																					@Override
																					public void done(
																							final HashMap<String, Object> hashMapRefresh,
																							ParseException e) {

																						if (e == null) {
																							HashMap<String, Object> param = new HashMap<String, Object>();
																							ParseCloud
																									.callFunctionInBackground(
																											ConstantKey.kLBFunctionGetUserChannel,
																											param,
																											new FunctionCallback<HashMap<String, Object>>() {

																												@Override
																												public void done(
																														HashMap<String, Object> hashMap,
																														ParseException e) {
																													if (e == null) {
																														if ((Boolean) hashMap
																																.get("result")) {

																															ParseUser user = (ParseUser) hashMap
																																	.get("user");
																															ParseUser
																																	.getCurrentUser()
																																	.put("Subscribers",
																																			user.get("Subscribers"));
																															ParseUser
																																	.getCurrentUser()
																																	.put("posts",
																																			user.get("posts"));
																															ParseUser
																																	.getCurrentUser()
																																	.put(ConstantKey.kLBUserAccessToken,
																																			hashMapRefresh
																																					.get("accessToken"));

																														}
																													}
																													SVProgressHUD.dismiss(getApplicationContext()); 
																												}
																											});
																						} else {
																							SVProgressHUD.dismiss(getApplicationContext()); 
																						}

																					}
																				});
																return;
															}
															// Any other warning shows its message with only the
															// relabelled Cancel button, which dismisses the
															// dialog.
															btnOk.setVisibility(View.GONE);
															btnCancel
																	.setText("OK");
														} else {
															btnOk.setVisibility(View.GONE);
															btnCancel
																	.setText("OK");
														}
													} else {
														txttitle.setText("Info");
														txtMessage
																.setText("An error occurred trying to follow this post. Please skip this post and follow other posts.");
														btnOk.setVisibility(View.GONE);
														btnCancel.setText("OK");
													}
													ErrorDialog.show();
												} catch (JSONException e4) {
													e4.printStackTrace();
													txttitle.setText("Info");
													txtMessage
															.setText("An error occurred trying to follow this post. Please skip this post and follow other posts.");
													btnOk.setVisibility(View.GONE);
													btnCancel.setText("OK");
													ErrorDialog.show();
												}
											}
											// On success and on every error except the credential
											// refresh, the campaign just acted on is popped. Here
											// the pop comes first: with 2 server items the pop
											// leaves 1, which triggers a refill.
											if (isCampaignFromOurServer) {
												if (arrCampaignListFromServer
														.size() > 0)
													arrCampaignListFromServer
															.remove(0);
												if (arrCampaignListFromServer
														.size() <= 1)
													getCampaignsFromServer();
											} else {
												if (arrCampaignList.size() > 0)
													arrCampaignList.remove(0);
												if (arrCampaignList.size() == 0
														&& isFeedCampaignEnabled())
													getCampaigns();
											}

											// If a ReachLimit was just stored, this re-render
											// shows the countdown instead of the next campaign.
											changeCampaign();
											SVProgressHUD.dismiss(getApplicationContext()); 
										}
									});
						} catch (Exception e) {
							Log.e("Error : ", e.toString());
							final Dialog ErrorDialog = new Dialog(
									EarnCoinActivity.this,
									android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
							ErrorDialog.getWindow().requestFeature(
									Window.FEATURE_NO_TITLE);
							ErrorDialog.getWindow().setBackgroundDrawableResource(
									R.color.transparent);
							ErrorDialog.setCancelable(false);
							ErrorDialog.setContentView(R.layout.earn_error_dialog);
							TextView txttitle = (TextView) ErrorDialog
									.findViewById(R.id.txtErnTitle);
							TextView txtMessage = (TextView) ErrorDialog
									.findViewById(R.id.txtErnMessage);
							Button btnOk = (Button) ErrorDialog
									.findViewById(R.id.btnErnOk);
							Button btnCancel = (Button) ErrorDialog
									.findViewById(R.id.btnErnCancel);

							txttitle.setText("Info");
							txtMessage
									.setText("An error occurred trying to follow this post. Please skip this post and follow other posts.");
							btnOk.setVisibility(View.GONE);
							btnCancel.setText("OK");
							btnCancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									ErrorDialog.dismiss();
									lvSkip.callOnClick();
								}
							});

							ErrorDialog.show();
							Toast.makeText(getApplicationContext(),
									e.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				};

				// The delay is configured in seconds; a value of 3 posts the runnable after 3000
				// ms.
				int nTime = ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCampaignLoadingDelay);
				Handler handler = new Handler();
				handler.postDelayed(runnable, nTime * 1000);
				Log.e("Time : ", "" + nTime * 1000);
				

			} else {
				ConstantValue.ShowErrorDialog(EarnCoinActivity.this, "Network Error", "Please check internet connection");
			}
			break;
					
		case R.id.layout_Report:
			// Reporting is offered only while some campaign is available.
			if (arrCampaignListFromServer.size() > 0 || arrCampaignList.size() > 0) {
				DialogSpamUser();
			}
			break;
		case R.id.txtEarnReport:
			if (arrCampaignListFromServer.size() > 0 || arrCampaignList.size() > 0) {
				DialogSpamUser();
			}
			break;

		case R.id.layout_Watch_Trailar:
			// Asks for confirmation before the ad and shows a results dialog after it; the reward
			// itself arrives in onAdColonyV4VCReward.
			v4vc_ad = new AdColonyV4VCAd( ConstantKey.kAdColonyZoneId ).withListener( this ).withConfirmationDialog().withResultsDialog();  
			v4vc_ad.show();
			break;
		default:
			break;
		}
	}
	
	private void getCampaignsFromServer() {
		// Requests only when a user is logged in, no request is running and the server queue has
		// at most one item left, so repeated calls from skip and follow collapse into one fetch.
		if(ParseUser.getCurrentUser()!=null && !isCampaignCalling && arrCampaignListFromServer.size() <= 1 ){
			isCampaignCalling = true;
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("userId",ParseUser.getCurrentUser().getObjectId());
			map.put(ConstantKey.kRecentLimit, kRecentLimit);
			map.put(ConstantKey.kRecentOrder, kRecentOrder);
			map.put(ConstantKey.kRecentChange, kRecentChange );
			
			ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetCampaigns, map,
			new FunctionCallback<HashMap<String, Object>>() {
				@Override
				public void done(HashMap<String, Object> hashMap, ParseException e) {
					if (e == null) {
						SVProgressHUD.dismiss(getApplicationContext()); 
						Log.e("Response : ", hashMap.toString());
						
						SharedPreferences.Editor editor = pref.edit();
						// The server returns the paging values to use next time. They are
						// committed and read back into the fields sent with the following request.
						editor.putInt(ConstantKey.kRecentLimit, (Integer)hashMap.get(ConstantKey.kRecentLimit));
						editor.putString(ConstantKey.kRecentOrder, (String)hashMap.get(ConstantKey.kRecentOrder));
						editor.putBoolean(ConstantKey.kRecentChange, (Boolean)hashMap.get(ConstantKey.kRecentChange));
						editor.commit();
						
						kRecentLimit = pref.getInt(ConstantKey.kRecentLimit, 0);
						kRecentOrder = pref.getString(ConstantKey.kRecentOrder, "");
						kRecentChange = pref.getBoolean(ConstantKey.kRecentChange, false);
						
						// The new list replaces the queue rather than being appended, so an item
						// still waiting in the old list is dropped.
						arrCampaignListFromServer = ((ArrayList<ParseObject>)hashMap.get("getResult"));
						if (arrCampaignListFromServer.size()>0) {
							Log.e("Response : ", arrCampaignListFromServer.size()+" : Enter ");
							changeCampaign();
						}else{
							// An empty result sets kRecentChange for the next request. Attempts 1
							// to 3 retry at once; the fourth empty reply resets the count and
							// retries after 30 s, so retries continue in cycles.
							kRecentChange = true;
							failedAttempt += 1;
							if (failedAttempt <= 3) {
								// posted, so that it runs after this callback has cleared isCampaignCalling
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										getCampaignsFromServer();
									}
								});
							}else{
								failedAttempt = 0 ;
								Handler handler = new Handler();
						        Runnable retryRunnable = new Runnable() {
						            @Override
						            public void run() {
						            	getCampaignsFromServer();
						            }
						        };
						        handler.postDelayed(retryRunnable, 30000);
							}
						}
					} else {
						// On a request error the message is shown briefly and no retry is
						// scheduled.
						SVProgressHUD.showInViewWithoutIndicator(getApplicationContext(), e.getMessage(),1.2f);
					}
					
					// Cleared after every completed request, success or failure, so the next call
					// can proceed.
					isCampaignCalling = false;
				}
			});
		}
	}
	
	/**
	 * Builds feed campaigns with two YouTube Data API calls on a background thread. The first
	 * fetches up to 50 most-popular US videos and collects their channel ids, one per video, so
	 * repeats are possible. The second fetches those channels' snippet, statistics and branding in
	 * a single request.
	 */
	private void getCampaigns(){
		AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
			};
			
            @Override
            protected JSONObject doInBackground(Void... params) {
            	JSONObject object = null;
				  try {
				    	String strUrl = "https://www.googleapis.com/youtube/v3/videos?part=snippet&" +
				    			"chart=mostPopular&maxResults=50&regionCode=us&access_token="+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserAccessToken);
				    	
						String strResult =  handler.makeServiceCall(strUrl, ServiceHandler.GET);
						JSONArray arrEntry = new JSONObject(strResult).getJSONArray("items");
						  
						ArrayList<String> arrChannelIds = new ArrayList<String>();
						  
						for (int i = 0; i < arrEntry.length(); i++) 
						 	arrChannelIds.add(arrEntry.getJSONObject(i).getJSONObject("snippet").getString("channelId"));
						 
						// ArrayList.toString gives "[a, b]"; stripping the brackets and spaces
						// leaves the comma-separated "a,b" form the id parameter takes.
						strUrl = "https://www.googleapis.com/youtube/v3/channels?part=snippet,statistics,brandingSettings&" +
								"id="+ arrChannelIds.toString().replace("[","").replace("]","").replace(" ", "") +"&access_token="+ParseUser.getCurrentUser().getString(ConstantKey.kLBUserAccessToken);
				    	strResult =  handler.makeServiceCall(strUrl, ServiceHandler.GET);
				    	object = new JSONObject(strResult);
                  } catch (Exception e) {
                        // a failed request leaves the result null
                  }
                  return object;
            }
            
            
            @Override
            protected void onPostExecute(JSONObject result) {
                  super.onPostExecute(result);
				SVProgressHUD.dismiss(getApplicationContext());
				try {
					// Runs on the main thread. Each channel becomes an unsaved "Campaigns"
					// ParseObject with the same keys server campaigns carry, so changeCampaign
					// renders both kinds alike. A null result throws here and lands in the catch.
					JSONArray arrPosts = result.getJSONArray("items");
					for (int i = 0; i < arrPosts.length(); i++) {
						JSONObject objItem = (JSONObject) arrPosts.get(i);
						ParseObject objCamp = new ParseObject("Campaigns");
						objCamp.put("SubscriberCount", objItem.getJSONObject("statistics").get("subscriberCount"));
						objCamp.put("ViewCount", objItem.getJSONObject("statistics").get("viewCount"));
						objCamp.put("VideoCount", objItem.getJSONObject("statistics").get("videoCount"));
						objCamp.put("ChannelPhotoUrl", objItem.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").get("url"));
						// Banner and description are copied only when the response has them; other
						// fields are required and throw if absent.
						if(objItem.getJSONObject("brandingSettings").getJSONObject("image").has("bannerMobileImageUrl"))
							objCamp.put("BannerUrl", objItem.getJSONObject("brandingSettings").getJSONObject("image").get("bannerMobileImageUrl"));
						objCamp.put("ChannelId", objItem.get("id"));
						objCamp.put("ChannelName", objItem.getJSONObject("snippet").get("title"));
						// Feed campaigns have no owner, so the current user is stored in the owner
						// field the follow request reads.
						objCamp.put(ConstantKey.kLBCampaignsUserID, ParseUser.getCurrentUser());
  					  	if(objItem.getJSONObject("snippet").has("description"))
  					  		objCamp.put("ChannelDescription", objItem.getJSONObject("snippet").get("description"));
  					  	arrCampaignList.add(objCamp);
					}
					Log.e("Success : ", arrCampaignList.size() + " DONE ");
				} catch (Exception e) {
					Log.e("Error : ", e.toString());
					// One malformed item discards the whole feed queue, including entries added
					// before this call.
					arrCampaignList.clear();
				}
				if (arrCampaignList.size() > 0)
					changeCampaign();
            }
		};
		task.execute();
	}
	
	@SuppressWarnings("deprecation")
	private void changeCampaign() {
		Calendar c = Calendar.getInstance();
		// State one: while the block time lies ahead, every campaign view is hidden and only the
		// countdown is shown.
		if (c.getTimeInMillis() <  kReachLimit) {
			lvSkip.setVisibility(View.INVISIBLE);
			lvFollow.setVisibility(View.INVISIBLE);
			lvProfile.setVisibility(View.INVISIBLE);
			
			lvBlank.setVisibility(View.VISIBLE);
			lvEarn.setVisibility(View.INVISIBLE);
			txtTimer.setVisibility(View.VISIBLE);
			txtTimerTitle.setVisibility(View.VISIBLE);
			
			// For example, 90,500 ms remaining gives ticks about every second, and the first one
			// shows "01 : 30".
			long remainTime = kReachLimit - c.getTimeInMillis();
			if (countDownTimer != null)
				countDownTimer.cancel();
			countDownTimer = new CountDownTimer(remainTime, 1000) {
				public void onTick(long millisUntilFinished) {
					// Minutes are the total whole minutes and seconds the remainder; 3,599,000 ms
					// shows "59 : 59".
					txtTimer.setText(String.format(
							"%02d : %02d",
							TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
							TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(millisUntilFinished))));
				}

				// Clears the stored block and re-renders. kReachLimit keeps its old value, but
				// that value now lies in the past, so the re-render takes one of the other
				// branches.
				public void onFinish() {
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong("ReachLimit", 0);
					editor.commit();
					changeCampaign();
				}
			}.start();

		} else if (arrCampaignList.size() == 0 && arrCampaignListFromServer.size() == 0) {
			lvSkip.setVisibility(View.INVISIBLE);
			lvFollow.setVisibility(View.INVISIBLE);
			lvProfile.setVisibility(View.INVISIBLE);
			
			lvBlank.setVisibility(View.VISIBLE);
			lvEarn.setVisibility(View.INVISIBLE);
			txtTimer.setVisibility(View.INVISIBLE);
			txtTimerTitle.setVisibility(View.INVISIBLE);
		} else {
			lvSkip.setVisibility(View.VISIBLE);
			lvFollow.setVisibility(View.VISIBLE);
			lvProfile.setVisibility(View.VISIBLE);
			
			lvBlank.setVisibility(View.INVISIBLE);
			lvEarn.setVisibility(View.VISIBLE);
			txtTimer.setVisibility(View.INVISIBLE);
			txtTimerTitle.setVisibility(View.INVISIBLE);

			ParseObject campaign;
			// State three: the server queue's head is shown when present, otherwise the feed head,
			// and the source flag is set for skip and follow.
			if (arrCampaignListFromServer.size() > 0) {
				campaign = arrCampaignListFromServer.get(0);
				isCampaignFromOurServer = true;
			} else {
				campaign = arrCampaignList.get(0);
				isCampaignFromOurServer = false;
			}

			ImageOptions options = new ImageOptions();
			options.round = 10;
			lvProfile.setVisibility(View.VISIBLE);
			
			txtFstUsername.setText(campaign.getString("ChannelName"));
			txtFstDscrptn.setText(campaign.getString("ChannelDescription"));
			// txtFollower shows the video count and txtFollowing the subscriber count, each passed
			// through coolFormat.
			txtFollower.setText(ConstantValue.coolFormat(String.valueOf(
					campaign.get("VideoCount")), 0));
			txtFollowing.setText(ConstantValue.coolFormat(String.valueOf(
					campaign.get("SubscriberCount")), 0));
			aQuery.id(imgFstProfile).image(campaign.getString("ChannelPhotoUrl"));
			// BannerUrl may be absent for feed campaigns whose channel has no mobile banner.
			aQuery.id(imgFstBanner).image(campaign.getString("BannerUrl"));
			SVProgressHUD.dismiss(getApplicationContext());

		}
	}
	@Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad )
    {
		Log.e("AdColony", "onAdColonyAdAttemptFinished");
    }
   @Override
   public void onAdColonyAdStarted(AdColonyAd ad )
   {
	   Log.e("AdColony", "onAdColonyAdStarted");
   }
   @Override
   public void onAdColonyAdAvailabilityChange( boolean available, String zone_id )
   {
       // Only an availability of true posts the update. The runnable then checks the remaining
       // view count itself, on the main thread.
       if(available)
         button_text_handler.post(button_text_runnable);
   }
   @Override
   public void onAdColonyV4VCReward( AdColonyV4VCReward reward )
   {
	   // A successful reward is credited by a cloud function. The dialog shows the configured
	   // trailer amount, while the coin totals come from the user the server returns.
	   if(reward.success()){
		   if(ParseUser.getCurrentUser()!=null){
			   final HashMap<String, Object> map = new HashMap<String, Object>();
		        
	           map.put("type","watch a trailer" );
	           map.put("user_id",ParseUser.getCurrentUser().getObjectId() );
	           map.put("bundleIdentifier", getPackageName() );
	           
		   ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionUpdateUserCoins, map, new FunctionCallback<ParseUser>() {
 				  
	 				
	 	           @Override
	 	           public void done(ParseUser user, ParseException e) {
	 	              if(e == null && ParseUser.getCurrentUser()!=null)
	 	              {
	 	            	  int nReword =ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterWatchTrailerCoins);
	 	            	ConstantValue.ShowErrorDialog(EarnCoinActivity.this, "Reward", "You've earned " + nReword + " free coins");
	 	            	  ParseUser.getCurrentUser().put(ConstantKey.kLBUserAvailableCoins, user.get(ConstantKey.kLBUserAvailableCoins));
	 	            	  ParseUser.getCurrentUser().put(ConstantKey.kLBUserTotalCoins, user.get(ConstantKey.kLBUserTotalCoins));
	 	            	  TabbedActivity.UpdateAvilableCoin();
	 	              }
	 	           }
	 	   });
		   }   
	   }
   }
   
   /**
    * Configuration flag that decides whether the YouTube feed is used as a fallback campaign
    * source.
    */
   private boolean isFeedCampaignEnabled() {
		return  ConstantKey.objAppType.getBoolean(ConstantKey.kLBAppTypeMasterIsFeedCampaignEnabled);
	}
   
   /**
    * Report dialog with three choices: report a user in SpamUserActivity, report the current
    * campaign, or cancel.
    */
   public void DialogSpamUser() {
		
		final Dialog dlgSpam = new Dialog(EarnCoinActivity.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		dlgSpam.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dlgSpam.getWindow().setBackgroundDrawableResource(R.color.transparent);
		dlgSpam.setContentView(R.layout.report_dialog);
		dlgSpam.setCancelable(true);
		dlgSpam.show();

		TextView txtUser=(TextView)dlgSpam.findViewById(R.id.txtSpamUser);
		txtUser.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));
		txtUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgSpam.dismiss();
				
				Intent inReport=new Intent(getApplicationContext(), SpamUserActivity.class);
				inReport.putExtra("isComeFromFreegift", false);
				startActivity(inReport);
			}
		});
		TextView txtCampain = (TextView) dlgSpam.findViewById(R.id.txtSpamCampain);
		txtCampain.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));
		txtCampain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgSpam.dismiss();

				// Sends the head campaign's objectId. Feed campaigns were never saved, so theirs
				// is null. Whatever the result, the indicator is dismissed and a Skip tap is
				// simulated to advance to the next campaign.
				SVProgressHUD.showInView(getApplicationContext(),"Loading...", true);
				ParseObject campaign;
				if (arrCampaignListFromServer.size() > 0)
					campaign = arrCampaignListFromServer.get(0);
				else
					campaign = arrCampaignList.get(0);
					
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", campaign.getObjectId());

				ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionReportCampaigns, map,new FunctionCallback<HashMap<String, Object>>() {

					@Override
					public void done(HashMap<String, Object> hashMap,ParseException e) {
						SVProgressHUD.dismiss(getApplicationContext());
						lvSkip.callOnClick();
					}
				});

			}
		});
		TextView txtCancel = (TextView) dlgSpam.findViewById(R.id.txtSpamCancel);
		txtCancel.setTypeface(TextTypeFace.helvetica_Regular(getApplicationContext()));
		txtCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgSpam.dismiss();
			}
		});

	}
}
