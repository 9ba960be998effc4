/*
 * Runs the promotion tab: it shows the signed-in Parse user's profile, lets them request a
 * subscriber campaign with a slider, follows a running campaign's progress, and switches, deletes
 * or adds stored accounts. onResume refreshes the header and calls callForUpdateSliderFromParse,
 * whose cloud reply goes to updateSliderViewForCampaign; that method first loads the master config
 * into ConstantKey.objAppType through getMasterData, then chooses the no-campaign, running or
 * finished layout. While a campaign runs it is polled every 3 seconds on refreshCampTimer, which
 * pausing, finishing, a missing campaign and account switches stop. Starting a campaign goes
 * ShowAlertDialog, PromteUser, then the start cloud function, whose reply feeds
 * updateSliderViewForCampaign again. Adding an account goes through showAddDialog and MyBrowser's
 * code exchange, then getUserData, which logs in or signs up, and SavePermissions, which calls
 * onResume to reload everything.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jirbo.adcolony.AdColony;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseACL;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQuery.CachePolicy;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.galvodex.adapter.AccountAdapter;
import com.galvodex.adapter.AccountObject;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.MySeekBar;
import com.galvodex.constant.RoundedImageView;
import com.galvodex.constant.SVProgressHUD;
import com.galvodex.constant.ServiceHandler;
import com.galvodex.constant.SettingToggle;
import com.galvodex.sharedprf.SharedPreference;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivity extends TabBaseActivity
{
	/**
	 * seekBfrDone holds an offset above nMinProgress, so progress 0 means the minimum request;
	 * seekDone only displays the running campaign's percentage.
	 */
	MySeekBar seekBfrDone,seekDone;  
	TextView txtUsername,txtUserSubsc,txtUserPost,txtBfrDnSeekP,txtDnSeekP,txtSubScrib,txtBfrDnTitle,txtDnTitle;
	LinearLayout lvSubscribe,lvBfrDone,lvDone;
	RoundedImageView imgProfile;
	AQuery aQuery;
	RelativeLayout lvBuyCoin;
	
	SharedPreference sharedPreference;
	AccountAdapter adapter;
	/**
	 * Stored accounts, reloaded from SharedPreference in onResume; list click and long-press
	 * positions index straight into it, so it must match the adapter's data.
	 */
	List<AccountObject> arrAccount = new ArrayList<AccountObject>();
	
	
	//Personal Account Dialog
 	Dialog dlgAddUser;
 	private WebView browser;
 	
 	SettingToggle togglePush;
 	
 	/**
 	 * Set by updateSliderViewForCampaign from the master config: minimum and cap of a request, and
 	 * how many subscribers the user's coins can pay for. The slider listener, PromteUser and
 	 * ShowAlertDialog all read them.
 	 */
 	int nMinProgress,nMaxProgress,nMaxFollower;
 	ImageView imgusrPrmum;
 	
 	/**
 	 * Used and requested counts of the latest campaign, kept so the delayed label update on
 	 * seekDone can show them.
 	 */
 	int nTotalUsedGlobal = 0,nTotalRequestedGlobal = 0;
	
	/**
	 * A non-null refreshCampTimer means a poll or retry is scheduled; every stop site removes the
	 * callbacks and sets it to null, and the null check is what lets a new Handler be created.
	 */
	Handler refreshCampTimer;
	Runnable refreshCampRunnable;
	/**
	 * Set in onResume and onPause; new timers are only started while this is false.
	 */
	boolean isPaused;
	
	
	/**
	 * Used only by MyBrowser's background token exchange and profile fetch.
	 */
	ServiceHandler handler = new ServiceHandler();
	/**
	 * Authorization code taken from the redirect URL; reset for every redirect and read by the
	 * AsyncTask that exchanges it.
	 */
	String verifier = "";
	
	/**
	 * Binds the views and installs every listener, including ones on TabbedActivity's static
	 * lvAddAccount and lvAccount, which must already exist. Any exception during setup sends the
	 * user to MainActivity with the task cleared.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.promote_layout);
			
			aQuery = new AQuery(getApplicationContext());
			sharedPreference = new SharedPreference();
			
			imgProfile = (RoundedImageView)findViewById(R.id.imgPromteProfile);
			imgusrPrmum = (ImageView)findViewById(R.id.imgPromteProfilePremium);
			lvSubscribe = (LinearLayout)findViewById(R.id.layout_Promote_Subscibers);
			lvBfrDone =(LinearLayout)findViewById(R.id.layout_Promote_Before_Done);
			lvDone = (LinearLayout)findViewById(R.id.layout_Promote_Done);
			lvBuyCoin = (RelativeLayout)findViewById(R.id.layout_Promote_Buy_Coin);
			seekBfrDone = (MySeekBar)findViewById(R.id.seekPromote);
			seekDone = (MySeekBar)findViewById(R.id.seekPromoteDone);
			txtUsername = (TextView)findViewById(R.id.txtPromoteUsername);
			txtUserSubsc = (TextView)findViewById(R.id.txtPromoteUserSubsribers);
			txtUserPost = (TextView)findViewById(R.id.txtPromoteUserPosts);
			txtBfrDnSeekP =(TextView)findViewById(R.id.txtPromoteSeekProgress);
			txtDnSeekP =(TextView)findViewById(R.id.txtPromoteSeekProgressDone);
			txtSubScrib =(TextView)findViewById(R.id.txtPromoteSubscib);
			txtBfrDnTitle =(TextView)findViewById(R.id.txtPromoteTitle);
			txtDnTitle =(TextView)findViewById(R.id.txtPromoteTitleDone);
			
			togglePush = (SettingToggle) findViewById(R.id.settings1);
			
			// The done slider is driven only by campaign data, so touch input is turned off.
			seekDone.setEnabled(false);
			seekBfrDone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
				{
					// Progress is added to nMinProgress to get the requested count, e.g. minimum
					// 10 and progress 5 shows "Get 15 Subscribers"; because setMax receives cap
					// minus minimum, the slider covers minimum to cap.
					if((nMinProgress + progress >= nMinProgress))
					{
						txtSubScrib.setText("Get "+(nMinProgress + progress)+" Subscribers");
				    	txtBfrDnSeekP.setText(String.valueOf(nMinProgress + progress));
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						
						try
						{
		                    if (seekBfrDone != null)
		                    {
		                        // The count label's left margin is set to the thumb's centre x, so
		                        // the label follows the thumb as it moves.
		                        Rect thumbRect = seekBfrDone.getSeekBarThumb().getBounds();
		                        p.setMargins(thumbRect.centerX(), 0, 0, 0);
		                        txtBfrDnSeekP.setLayoutParams(p);
		                    }
	                	} 
                	catch (Exception e) 
	                {
	                    // If the thumb bounds cannot be read, the label falls back to a fixed 20
	                    // px margin.
	                    p.setMargins(20 , 0, 0, 0);
	                    txtBfrDnSeekP.setLayoutParams(p);
	                }
					}
					else
					{
						int nMax = (nMaxFollower > nMinProgress)?nMinProgress:nMaxFollower;
						if((nMinProgress > nMax))
						{
							txtBfrDnSeekP.setText(String.valueOf(nMax));
							txtSubScrib.setText("Get "+(nMax)+" Subscribers");
						}
						else
						{
							txtBfrDnSeekP.setText(String.valueOf(nMinProgress));
						}
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						
						try
						{
		                    if (seekBfrDone != null)
		                    {
		                        Rect thumbRect = seekBfrDone.getSeekBarThumb().getBounds();
		                        p.setMargins(thumbRect.centerX(), 0, 0, 0);
		                        txtBfrDnSeekP.setLayoutParams(p);
		                    }
	                	} 
                	catch (Exception e) 
	                {
	                    p.setMargins(20 , 0, 0, 0);
	                    txtBfrDnSeekP.setLayoutParams(p);
	                }
				  }
				}
			});
			
			// The progress bar mirrors seekDone, which receives a 0 to 100 percentage.
			final ProgressBar pbar =(ProgressBar)findViewById(R.id.progressPromoteDone);
			
			seekDone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				
				@Override
				public void onProgressChanged(final SeekBar seekBar, int progress,boolean fromUser)
				{
					try
		            {
						pbar.setProgress(progress);
		            }
					catch (Exception e) 
					{
						Log.e("Error : ", e.toString());
					}
					
					// Each change posts a label update 100 ms later on a fresh Handler; it shows
					// the stored used/requested counts, e.g. "45/60", rather than the percentage,
					// and then places the label at the thumb's centre.
					final Handler handler = new Handler();
	                Runnable runnable = new Runnable() 
	                {
	                    public void run() 
	                    {
	                        try
	                        {
	                            txtDnSeekP.setText(nTotalUsedGlobal + "/" + nTotalRequestedGlobal);
	        					final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        					Rect thumbRect = ((MySeekBar)seekBar).getSeekBarThumb().getBounds();
	        					p.setMargins(thumbRect.centerX(), 0, 0, 0);
	        					txtDnSeekP.setLayoutParams(p);
	                        }
	            			catch (Exception e) 
	            			{
	            			    Log.e("Tag : ", e.toString());
	            			}
	                    }
	                };
	                handler.postDelayed(runnable, 100);   
				}
			});

			// Sends the toggle's state to the campaign notification cloud function under the key
			// "on", with a loading HUD shown until the reply arrives.
			togglePush.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) 
				{
					SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
					togglePush.setStatus(togglePush.getStatus());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("on", togglePush.getStatus());
					
					ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionNotificationForCampaign, map, new FunctionCallback<ParseObject>() 
					{
						
						@Override
						public void done(ParseObject result, ParseException arg1) 
						{
							 if (arg1 != null)
							 {
								 togglePush.setStatus(togglePush.getStatus());
							 }
							 else
							 {
								 Log.e("Rewsul : ", result.toString());
							 }
							 // The HUD is dismissed whether the call failed or succeeded.
							 SVProgressHUD.dismiss(getApplicationContext());
						}
					});
				}
			});
			
			
			// Tapping the subscriber area opens the cost confirmation that leads to PromteUser.
			lvSubscribe.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					ShowAlertDialog();
				}
			});

			// The store opens only when the network is available; otherwise an error dialog is
			// shown.
			lvBuyCoin.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
					{
						Intent intent = new Intent(getApplicationContext(),StoreActivity.class);
						startActivity(intent);
					}
					else
					{
						ConstantValue.ShowErrorDialog(PromoteActivity.this, "", "Please check internet connection");
					}
				}
			});
			
			// Adding an account first fetches the app's OAuth client id and secret from a cloud
			// function. They are saved in ConstantKey statics, because MyBrowser's code exchange
			// reads them again later.
			TabbedActivity.lvAddAccount.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
					{
						SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetYouTubeAppID, map, new FunctionCallback<HashMap<String, Object>>() 
						{
							@Override
							public void done(HashMap<String, Object> arg0, ParseException arg1)
							{
								if(arg1 == null)
								{
									
									Log.e("Error G: ", arg0.toString());
									
									// The cloud reply carries the app record as a ParseObject
									// under "getResult".
									ParseObject objApp=(ParseObject) arg0.get("getResult");
									
									ConstantKey.client_id = objApp.getString("clientId");
									ConstantKey.client_secret = objApp.getString("clientSecret");
									
									// Requests an authorization code with offline access; the
									// resulting token JSON is later read for both "access_token"
									// and "refresh_token".
									String callbackurl = "https://accounts.google.com/o/oauth2/auth?response_type=code&access_type=offline&client_id=" + ConstantKey.client_id + "&redirect_uri=" + ConstantKey.redirect_uri + "&scope=" + ConstantKey.scope + "&data-requestvisibleactions=" + ConstantKey.visibleactions;
									Log.e("Error G: ", callbackurl);
									
									showAddDialog(callbackurl);
								}
								
								// The HUD is dismissed on both outcomes; an error shows nothing
								// else.
								SVProgressHUD.dismiss(getApplicationContext());
							}
						});
					}
					else
					{
						ConstantValue.ShowErrorDialog(PromoteActivity.this, "Network Error", "Please check internet connection");
					}
				}
			});
			
			// Tapping a stored account switches the session to it.
			TabbedActivity.lvAccount.setOnItemClickListener(accountClickListener);
			TabbedActivity.lvAccount.setOnItemLongClickListener(new OnItemLongClickListener() 
			{
				
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int position, long arg3) 
				{						
					// A long press asks for confirmation before removing the account from local
					// storage.
					final Dialog ErrorDialog = new Dialog(PromoteActivity.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
					ErrorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
					ErrorDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
					ErrorDialog.setCancelable(false);
					ErrorDialog.setContentView(R.layout.earn_error_dialog);
				
					TextView txtTitle =(TextView)ErrorDialog.findViewById(R.id.txtErnTitle);
					txtTitle.setText("Delete Account");
				
					TextView txtMessage =(TextView)ErrorDialog.findViewById(R.id.txtErnMessage);
					txtMessage.setText("Are you sure you want to delete this Account?");
					
					Button btnOk = (Button)ErrorDialog.findViewById(R.id.btnErnOk);
					btnOk.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							ErrorDialog.dismiss();
							// Deleting the account that is logged in also switches the session: to
							// the first remaining account, or a full logout if none remain. The
							// list is rebuilt later, when that login ends in SavePermissions and
							// onResume.
							if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId).equals(arrAccount.get(position).getID()))
							{
								sharedPreference.removeFavorite(getApplicationContext(), arrAccount.get(position));
								arrAccount.remove(position);
								if(arrAccount.size() > 0)
								{
									getUserData(arrAccount.get(0).getID(),arrAccount.get(0));
								}
								else
								{
									LogOut();
								}
							}
							else
							{
								// Deleting any other account only updates storage and the list in
								// place.
								sharedPreference.removeFavorite(getApplicationContext(), arrAccount.get(position));
								arrAccount.remove(position);
								if(adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
					Button btnCancel = (Button)ErrorDialog.findViewById(R.id.btnErnCancel);
					btnCancel.setOnClickListener(new OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							ErrorDialog.dismiss();
						}
					});
					ErrorDialog.show();
					// Returning true consumes the long press, so the item click does not also
					// fire.
					return true;
				}
			});
		
		}
		catch (Exception e) 
		{
			// Setup failure falls back to MainActivity in a new, cleared task.
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Switching accounts cancels any scheduled poll or retry before the session changes; onResume,
	 * reached through SavePermissions, starts polling again for the new user.
	 */
	private OnItemClickListener accountClickListener = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
		{
			if(refreshCampTimer != null)
			{
				refreshCampTimer.removeCallbacks(refreshCampRunnable);
				refreshCampTimer = null;
			}
			
			getUserData(arrAccount.get(arg2).getID(),arrAccount.get(arg2));
		}
	};
	
	/**
	 * Fills the header from the current Parse user: name, avatar and counters, with "0" when a
	 * counter is absent, plus the premium badge. It also closes the shared drawer if it is open.
	 * onResume calls it only when online.
	 */
	private void setAllValues()
	{
		if (ParseUser.getCurrentUser() != null)
		{
			txtUsername.setText(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFullName));
			aQuery.id(imgProfile).image(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserAvtarUrl));
			
			if(ParseUser.getCurrentUser().has("Subscribers"))
			{
				txtUserSubsc.setText(String.valueOf(ParseUser.getCurrentUser().getNumber("Subscribers")));
			}
			else
			{
				txtUserSubsc.setText("0");
			}
			
			if(ParseUser.getCurrentUser().has("posts"))
			{
				txtUserPost.setText(String.valueOf(ParseUser.getCurrentUser().getNumber("posts")));
			}
			else
			{
				txtUserPost.setText("0");
			}
			
			// The badge shows only when the feature type is exactly "Premium".
			if(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
			{
				imgusrPrmum.setVisibility(View.VISIBLE);
			}
			else
			{
				imgusrPrmum.setVisibility(View.GONE);
			}
		}
		
		if(TabbedActivity.mDrawerLayout != null)
		{
			if(TabbedActivity.mDrawerLayout.isDrawerOpen(Gravity.START))
			{
				TabbedActivity.mDrawerLayout.closeDrawers();
			}
		}
	}
	
	/**
	 * When online, refreshes the header and the campaign view. It then copies the user's current
	 * coin count into their stored account JSON, reloads the account list into a new adapter, and
	 * updates the tab bar's coin display. SavePermissions also calls it directly after a login.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		isPaused = false;
		
		if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
		{
			setAllValues();
			callForUpdateSliderFromParse();
		}
		
		if(sharedPreference == null)
		{
			sharedPreference = new SharedPreference();
		}
		
		// If the current user's id has no stored account, the list and adapter are left unchanged.
		if (ParseUser.getCurrentUser() != null)
		{
			try
			{
				AccountObject obj = sharedPreference.getFavoriteObject(getApplicationContext(), ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId));
				if(obj != null)
				{
					JSONObject jObj = obj.getJson();
					// The coin count is stored as a string under "avilable_coin".
					jObj.put("avilable_coin",String.valueOf(ParseUser.getCurrentUser().getNumber(ConstantKey.kLBUserAvailableCoins)));
					obj.setJson(jObj);
					
					sharedPreference.ReplaceFavorite(getApplicationContext(), obj);
					
					arrAccount = sharedPreference.getFavorites(getApplicationContext());
					adapter = new AccountAdapter(getApplicationContext(),arrAccount,getLayoutInflater());
					TabbedActivity.lvAccount.setAdapter(adapter);
					TabbedActivity.UpdateAvilableCoin();
				}
			}
			catch (JSONException e) 
			{
				Log.e("Result : ", e.toString());
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		isPaused = true;
		// onResume fetches the campaign again, and that starts the poll of a running campaign anew;
		// a reply that comes while paused starts none
		if(refreshCampTimer != null)
		{
			refreshCampTimer.removeCallbacks(refreshCampRunnable);
			refreshCampTimer = null;
		}
	}
	
	/**
	 * Asks the user-campaign cloud function for the current campaign, with no parameters. A reply
	 * counts as a campaign only when "result" is true and "data" is present; otherwise null goes
	 * to updateSliderViewForCampaign, which then shows the no-campaign layout.
	 */
	private void callForUpdateSliderFromParse()
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		
	    ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionGetUserCampaign, params, new FunctionCallback<HashMap<String, Object>>()
	    {
	        @Override
	        public void done(HashMap<String, Object> response, ParseException exception)
	        {
	            if (exception == null)
	            {
	            	ParseObject objData = null;
	            	if(response.containsKey("result"))
	            	{
	            		if((Boolean) response.get("result"))
	            		{
	            			if(response.containsKey("data"))
	            			{
	            				objData = (ParseObject) response.get("data");
	            			}
	            		}
	            	}
	            	
	            	if(objData != null)
	            	{
	            		// A disabled campaign shows a warning dialog, and the view is still
	            		// updated with it.
	            		if((objData.containsKey(ConstantKey.kLBCampaignsIsDisable)) && (objData.getBoolean(ConstantKey.kLBCampaignsIsDisable)))
	            		{
	            			ConstantValue.ShowErrorDialog(PromoteActivity.this, "Status", "Your current campaign is DISABLED. Please contact Support to resolve this issue.");
	            		}
	            	}
	            	updateSliderViewForCampaign(objData);
	            }
	            else
	            {
	                // OBJECT_NOT_FOUND is treated as having no campaign; other errors leave the
	                // view as it was.
	                if (exception.getCode() == ParseException.OBJECT_NOT_FOUND)
	                {
	                    updateSliderViewForCampaign(null);
	                }
	                else if((refreshCampTimer == null) && !isPaused)
	                {
	                    // retried after 3 seconds, on the timer that onPause stops; a running poll retries by itself
	                    refreshCampRunnable = new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            refreshCampTimer = null;
	                            callForUpdateSliderFromParse();
	                        }
	                    };
	                    refreshCampTimer = new Handler();
	                    refreshCampTimer.postDelayed(refreshCampRunnable, 3000);
	                }
	            }
	        }
	    });
	}
	
	
	/**
	 * Chooses and fills a layout for the given campaign, or for no campaign when null. Without a
	 * logged-in user it only clears the timer field. Without master config it defers to
	 * getMasterData, which calls back here with the same campaign. Any exception, such as a
	 * missing or non-integer field, is logged and leaves the screen unchanged.
	 */
	private void updateSliderViewForCampaign(ParseObject objCampaign)
	{
	    try
	    {
	    	if(ParseUser.getCurrentUser() == null)
	    	{
	    			refreshCampTimer = null;
	    	}
	    	else
	    	{
	    		if(ConstantKey.objAppType == null)
		    	{
		    		getMasterData(objCampaign);
		    	}
	    		else
	    		{
	    			// The Integer casts need the master values stored as integers; a missing key
	    			// unboxes null and throws, which the outer catch logs.
	    			int nCoinsDeductOnFollow = (Integer) ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow);
	    			int nCoinsRequiredToFollow = (Integer)ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterCoinsRequiredToPromote);
	    			
	    			//coins to follow
	    			int nUserAvailableCoins = (Integer) ParseUser.getCurrentUser().get(ConstantKey.kLBUserAvailableCoins);
	    		    boolean isUserFirstTime = ParseUser.getCurrentUser().getBoolean(ConstantKey.kLBUserIsFirstTime);
	    		    
	    		    // Integer division gives the affordable count, e.g. 95 coins at 10 per
	    		    // subscriber gives 9. A zero rate throws ArithmeticException, which is caught
	    		    // below.
	    		    int nMaxGetFollowers = nUserAvailableCoins / nCoinsDeductOnFollow;
	    		    
	    		    //   case 3: user is premium, and have higher caps to their account
	    		    int nMaxAllowedFollowers = (Integer) ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterMaxLimitForFollowCampaign);
	    		    // Premium users get the separate premium cap on a campaign's size.
	    		    if (ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
	    		    {
	    		        nMaxAllowedFollowers = (Integer)ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterMaxLimitForFollowCampaignPremium);
	    		    }
	    		    	    		    
	    		    int nMinAllowedFollowers = (Integer)ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterMinLimitForFollowCampaign);
	    		    int nCoins;
	    		    // Only a feature type of exactly "NonPremium" uses the base rate; any other
	    		    // value uses the premium rate. The cap above switches only on exactly
	    		    // "Premium".
	    		    if (ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("NonPremium"))
	    		    {
	    		        nCoins = (Integer)ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow);
	    		    }
	    		    else
	    		    {
	    		        nCoins = (Integer)ConstantKey.objAppType.get(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollowPremium);
	    		    }
	    		    
	    		    //min,max range of the slider
	    		    nMinProgress = nMinAllowedFollowers;
	    		    nMaxProgress = nMaxAllowedFollowers;
	    		    // nMaxFollower is kept for the slider listener.
	    		    nMaxFollower = nMaxGetFollowers;
	    		    	    		    
	    		    if (objCampaign != null)
					{
	    		        //campaign
	    		        int nTotalRequested = (Integer) objCampaign.get(ConstantKey.kLBCampaignsRequestedPromotions);
	    		        int nTotalUsed = (Integer) objCampaign.get(ConstantKey.kLBCampaignsUsedPromotions);
	    		        
	    		        nTotalUsedGlobal = nTotalUsed;
	    		        nTotalRequestedGlobal = nTotalRequested;
	    		        // A finished campaign stops polling, shows the request layout again, and
	    		        // leaves seekDone at the final percentage.
	    		        if (objCampaign.containsKey(ConstantKey.kLBCampaignsIsFinished) && objCampaign.getBoolean(ConstantKey.kLBCampaignsIsFinished))
	    		        {
	    		        	// Stops the poll.
	    		        	if(refreshCampTimer != null)
	    		    		{
	    		    			refreshCampTimer.removeCallbacks(refreshCampRunnable);
	    		    			refreshCampTimer = null;
	    		    		}
	    		        	
	    		        	lvDone.setVisibility(View.INVISIBLE);
	    					lvBfrDone.setVisibility(View.VISIBLE);
	    					
	    		        	// The percentage uses float division, e.g. 45 used of 60 requested
	    		        	// gives 75.
	    		        	int np = (int) ((float) nTotalUsed / nTotalRequested * 100);
	    		        	seekDone.setProgress(np);
	    		        	
	    		            // case 1: campaign completed and finished
	    		        	
	    		        	int nMax = (nMaxGetFollowers > nMaxAllowedFollowers)?nMaxAllowedFollowers:nMaxGetFollowers;
	    		        	// The slider spans the smaller of affordable and cap, minus the
	    		        	// minimum. For example, affordable 9, cap 100 and minimum 5 give max
	    		        	// 4, so progress 0 to 4 maps to 5 to 9 subscribers.
	    		        	seekBfrDone.setMax(nMax-nMinAllowedFollowers);
	    		        	// When even the minimum cannot be afforded, the label shows the
	    		        	// affordable count instead of the minimum.
	    		        	if((nMinAllowedFollowers > nMax))
							{
								seekBfrDone.setProgress(0);
	    		        		txtBfrDnSeekP.setText(String.valueOf(nMax));
							}
							else
							{
								seekBfrDone.setProgress(0);
	    		        		txtBfrDnSeekP.setText(String.valueOf(nMinAllowedFollowers));
	    		        	}
	    		            
	    		        	// Requesting is allowed only when coins reach the promote threshold,
	    		        	// which is a separate config value from the per-subscriber price.
	    		        	if (nUserAvailableCoins >= nCoinsRequiredToFollow)
	    		            {
	    		                seekBfrDone.setEnabled(true);
	    		                // When the campaign's kLBCampaignsIsOneDay flag is set, the title
	    		                // reports only the used count instead of used/requested.
	    		                if ((objCampaign.has(ConstantKey.kLBCampaignsIsOneDay)) && objCampaign.getBoolean(ConstantKey.kLBCampaignsIsOneDay))
	    		                {
	    		                	txtBfrDnTitle.setText("Last exposure campaign got you "+nTotalUsed+" followers. How many subscribers do you like to get?"+" [1 subscriber = "+nCoins+" Coins]");
	    		                }
	    		                else
	    		                {
	    		                	txtBfrDnTitle.setText("Last campaign completed "+nTotalUsed+"/"+nTotalRequested+". How many subscribers do you like to get?"+" [1 subscriber = "+nCoins+" Coins]");
	    		                }
	    		            }
	    		            else
	    		            {
	    		                seekBfrDone.setEnabled(false);
	    		                if ((objCampaign.has(ConstantKey.kLBCampaignsIsOneDay)) && objCampaign.getBoolean(ConstantKey.kLBCampaignsIsOneDay))
	    		                {
	    		                	txtBfrDnTitle.setText("Last exposure campaign you got"+nTotalUsed+" followers. "+nCoinsRequiredToFollow+" coins required to promote. [1 Subscriber = "+nCoinsDeductOnFollow+" Coins]");
	    		                }
	    		                else
	    		                {
	    		                	txtBfrDnTitle.setText("Last campaign completed "+nTotalUsedGlobal+"/"+nTotalRequestedGlobal+"."+nCoinsRequiredToFollow+" coins required to promote."+" [1 subscriber = "+nCoinsDeductOnFollow+" Coins]");
	    		                }
	    		            }
	    		        }
	    		        else
	    		        {
	    		        	// A running campaign that is not disabled is polled.
	    		        	if(!objCampaign.getBoolean(ConstantKey.kLBCampaignsIsDisable))
	    		    		{
	    		    			// The runnable re-requests the campaign and, while
	    		    			// refreshCampTimer is still non-null, posts whatever runnable is
	    		    			// stored in the field again 3000 ms later. Setting the field to
	    		    			// null ends the chain.
	    		    			refreshCampRunnable = new Runnable()
	    		    			{
	    		    				@Override
	    		    				public void run() 
	    		    				{
	    		    					callForUpdateSliderFromParse();
	    		    			
	    		    					if(refreshCampTimer != null)
	    		    					{
	    		    						refreshCampTimer.postDelayed(refreshCampRunnable, 3000);
	    		    					}
	    		    				}
	    		    			};
	    		    			
	    		    			// Only the first reply starts a chain: the field is replaced on
	    		    			// every reply, but a new Handler is created only when none exists
	    		    			// and the screen is not paused.
	    		    			if((refreshCampTimer == null) && !isPaused)
	    		    			{
	    		    				refreshCampTimer = new Handler();
	    		    				refreshCampTimer.post(refreshCampRunnable);
	    		    			}
	    		    		}
	    		        	
	    		        	//# case 2: user has campaign and is under processing
	    		        	lvBfrDone.setVisibility(View.INVISIBLE);
	    					lvDone.setVisibility(View.VISIBLE);
	    		        	
	    		        	// Same percentage formula as the finished case; the bubble label shows
	    		        	// raw counts, e.g. "45/60".
	    		        	int np = (int) ((float) nTotalUsed / nTotalRequested * 100);
	    		        	seekDone.setProgress(np);
	    		        	txtDnSeekP.setText(nTotalUsed + "/" + nTotalRequested);
	    		        	
	    		        	// The toggle is updated only when the server's push flag differs from
	    		        	// it.
	    		        	if(objCampaign.getBoolean(ConstantKey.kLBCampaignsIsPush) != togglePush.getStatus())
	    		        	{
	    		        		togglePush.onSetEnabled(objCampaign.getBoolean(ConstantKey.kLBCampaignsIsPush));
	    		        	}
	    		        	
	    		        	String message = "Your current campaign.";
	    		        	if((objCampaign.containsKey(ConstantKey.kLBCampaignsIsDisable)) && (objCampaign.getBoolean(ConstantKey.kLBCampaignsIsDisable)))
	    		        	{
	    		        		message = "Your current campaign is DISABLED.  Please contact Support to resolve this issue.";
	    		        		
	    		        		// AdColony.isTablet picks the tablet-sized bubble; gray marks a
	    		        		// disabled campaign and green an active one.
	    		        		if(AdColony.isTablet())
	    		        		{
	    		        			txtDnSeekP.setBackgroundResource(R.drawable.bubble_gray_tab);
	    		        		}
	    		        		else
	    		        		{
	    		        			txtDnSeekP.setBackgroundResource(R.drawable.bubble_gray);
	    		        		}
	    		        		
	    		        	}
	    		        	else
	    		        	{
	    		        		if(AdColony.isTablet())
	    		        		{
	    		        			txtDnSeekP.setBackgroundResource(R.drawable.bubble_green_tab);
	    		        		}
	    		        		else
	    		        		{
	    		        			txtDnSeekP.setBackgroundResource(R.drawable.bubble_green);
	    		        		}
	    		        	}
	    		        	
	    		        	// The title is either the plain text or the disabled notice chosen
	    		        	// above.
	    		        	txtDnTitle.setText(message);
	    		            
	    		        }
					}
	    		    else
	    		    {
	    		        //# case 0: no campaign on the server under this user
	    	    		    
	    	    			if(refreshCampTimer != null)
	    	    			{
	    	    				refreshCampTimer.removeCallbacks(refreshCampRunnable);
	    	    				refreshCampTimer = null;
	    	    			}
	    		        
	    		        // A first-time user with no campaign is allowed to request once their
	    		        // coins cover one subscriber's price, not the promote threshold.
	    		        if (isUserFirstTime)
	    		        {
	    		            //# case a: user is first time user
	    		            
	    		            if (nUserAvailableCoins < nCoins)
	    		            {
		    		            lvBfrDone.setVisibility(View.VISIBLE);
		    	    			lvDone.setVisibility(View.INVISIBLE);
		    	    			
	    		                seekBfrDone.setEnabled(false);
	    		                // Same range rule as elsewhere, e.g. affordable 20, cap 100 and
	    		                // minimum 5 give max 15; here the label starts at "0" rather than
	    		                // at the minimum.
	    		                seekBfrDone.setMax((nMaxGetFollowers > nMaxAllowedFollowers)?(nMaxAllowedFollowers-nMinAllowedFollowers):(nMaxGetFollowers-nMinAllowedFollowers));
	    		                
	    		                seekBfrDone.setProgress(0);
	    		                txtBfrDnSeekP.setText("0");
	    		        		txtBfrDnTitle.setText(nCoinsRequiredToFollow+" coins required to promote. [1 Subscriber = "+nCoins+" Coins]");
	    		            }
	    		            else
	    		            {
	    		            	lvBfrDone.setVisibility(View.VISIBLE);
		    	    			lvDone.setVisibility(View.INVISIBLE);
	    		            	
	    		                seekBfrDone.setEnabled(true);
	    		                seekBfrDone.setMax((nMaxGetFollowers > nMaxAllowedFollowers)?(nMaxAllowedFollowers-nMinAllowedFollowers):(nMaxGetFollowers-nMinAllowedFollowers));
	    		                
	    		                seekBfrDone.setProgress(0);
	    		                txtBfrDnSeekP.setText("0");
	    		                txtBfrDnTitle.setText("How many subscribers do you like to get? [1 subscriber = "+nCoins+" Coins]");
	    		            }
	    		        }
	    		        else
	    		        {
	    		            //# case b: NOT a first time user
	    		            
	    		            if (nUserAvailableCoins >= nCoinsRequiredToFollow)
	    		            {
	    		            	lvBfrDone.setVisibility(View.VISIBLE);
		    	    			lvDone.setVisibility(View.INVISIBLE);
	    		            	
	    		                seekBfrDone.setEnabled(true);
	    		                // Same range and label rules as in the finished case.
	    		                int nMax = (nMaxGetFollowers > nMaxAllowedFollowers)?nMaxAllowedFollowers:nMaxGetFollowers;
	    		                seekBfrDone.setMax(nMax-nMinAllowedFollowers);
	    		                
	    		                if((nMinAllowedFollowers > nMax))
								{
	    		                	seekBfrDone.setProgress(0);
		    		        		txtBfrDnSeekP.setText(String.valueOf(nMax));
								}
								else
								{
									seekBfrDone.setProgress(0);
		    		        		txtBfrDnSeekP.setText(String.valueOf(nMinAllowedFollowers));
		    		        	}
	    		                
	    		                txtBfrDnTitle.setText("How many subscribers do you like to get? [1 subscriber = "+nCoins+" Coins]");
	    		            }
	    		            else
	    		            {
	    		            	lvBfrDone.setVisibility(View.VISIBLE);
		    	    			lvDone.setVisibility(View.INVISIBLE);
		    	    			
	    		                seekBfrDone.setEnabled(false);
	    		                
	    		                int nMax = (nMaxGetFollowers > nMaxAllowedFollowers)?nMaxAllowedFollowers:nMaxGetFollowers;
	    		                seekBfrDone.setMax(nMax-nMinAllowedFollowers);
	    		                
	    		                if((nMinAllowedFollowers > nMax))
								{
	    		                	seekBfrDone.setProgress(0);
		    		        		txtBfrDnSeekP.setText(String.valueOf(nMax));
								}
								else
								{
									seekBfrDone.setProgress(0);
		    		        		txtBfrDnSeekP.setText(String.valueOf(nMinAllowedFollowers));
		    		        	}
	    		                
	    		                txtBfrDnTitle.setText(nCoinsRequiredToFollow+" coins required to promote. [1 Subscriber = "+nCoins+" Coins]");
	    		            }
	    		        }
	    		    }
	    		}
	    	}
	    }
	    catch (Exception e) 
	    {
	    	// Errors are only logged, so the previous layout stays on screen.
	    	Log.e("Error onUpdateSlider : ", e.toString());
	    }
	}
	
	
	/**
	 * Builds the start-campaign request. requestedPromotions is the slider offset plus
	 * nMinProgress, clamped to nMinProgress..nMaxProgress; e.g. progress 7 with minimum 5 requests
	 * 12. coinsDeductOnFollow is the tier's rate from the master config, and it is left out when
	 * that config or key is missing.
	 */
	private void PromteUser()
	{
		SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", ParseUser.getCurrentUser().getObjectId());
		
		int nPromoteValue = seekBfrDone.getProgress() + nMinProgress;
		
		if(nPromoteValue < nMinProgress)
		{
			map.put("requestedPromotions", nMinProgress);
		}
		else if(nPromoteValue > nMaxProgress)
		{
			map.put("requestedPromotions", nMaxProgress);
		}
		else
		{
			map.put("requestedPromotions", seekBfrDone.getProgress()+nMinProgress);
		}
		
		// This rate choice checks for exactly "Premium", unlike the "NonPremium" check in
		// updateSliderViewForCampaign.
		if(ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium"))
		{
			if((ConstantKey.objAppType != null) && (ConstantKey.objAppType.containsKey(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollowPremium)))
			{
				map.put("coinsDeductOnFollow", ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollowPremium));
			}
		}
		else
		{
			if((ConstantKey.objAppType != null) && (ConstantKey.objAppType.containsKey(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow)))
			{
				map.put("coinsDeductOnFollow", ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow));
			}
		}
		
		Log.e("MAp : ", map.toString());
		
		// The reply's flag is read from "Result" with a capital R, unlike the "result" key of the
		// campaign query.
		ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionstartNewCampaign, map, new FunctionCallback<HashMap<String, Object>>()
		{
			
			@Override
			public void done(HashMap<String, Object> arg0, ParseException arg1)
			{
				if(arg1 == null)
				{
					Log.e("test: ", arg0.toString());
					
					boolean bResult = (Boolean) arg0.get("Result");
					if(bResult)
					{
						// On success, the returned user's coin fields are copied onto the local
						// current user, and "Campaigndata" goes to the view, which starts polling
						// it.
						ParseUser usr = (ParseUser) arg0.get("data");
						
						ParseUser.getCurrentUser().put(ConstantKey.kLBUserUsedCoins, usr.get(ConstantKey.kLBUserUsedCoins));
						ParseUser.getCurrentUser().put(ConstantKey.kLBUserAvailableCoins, usr.get(ConstantKey.kLBUserAvailableCoins));
						ParseUser.getCurrentUser().put(ConstantKey.kLBUserTotalCoins, usr.get(ConstantKey.kLBUserTotalCoins));
						
						TabbedActivity.UpdateAvilableCoin();
						
						ParseObject objCamp = (ParseObject) arg0.get("Campaigndata");
						
						updateSliderViewForCampaign(objCamp);
					}
					else
					{
						// On refusal, the server's "Error" text is shown. A non-null "data" is
						// then treated as the existing campaign; a null one triggers an overload
						// message; with no "data" key the user is refetched and the no-campaign
						// state is shown.
						ConstantValue.ShowErrorDialog(PromoteActivity.this, "", (String) arg0.get("Error"));

						ParseObject objData = null;
		            	if(arg0.containsKey("data"))
		            	{
		            		objData = (ParseObject) arg0.get("data");
		            		if(objData != null)
		            		{
		            			updateSliderViewForCampaign(objData);
		            		}
		            		else
		            		{
		            			ConstantValue.ShowErrorDialog(PromoteActivity.this, "", "Our servers are overwhelm please try to promote again later.");
		            		}
		            	}
		            	else
		            	{
		            		ParseUser.getCurrentUser().fetchInBackground();
		            		TabbedActivity.UpdateAvilableCoin();
		            		updateSliderViewForCampaign(null);
		            	}
					}
					SVProgressHUD.dismiss(getApplicationContext());
				}
				else
				{
					// A failed call shows the retry dialog, which repeats the whole request.
					Log.e("Error : ", arg1.toString());
					SVProgressHUD.dismiss(getApplicationContext());
					ShowRetryDialog();
				}
			}
		});
	}
	
	/**
	 * Non-cancelable, so only "Try again" closes it; that button reruns PromteUser with the
	 * slider's current value. The dialog is shown on the UI thread, and only if it is not already
	 * showing.
	 */
	public void ShowRetryDialog()
	{
		final Dialog ErrorDialog = new Dialog(PromoteActivity.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		ErrorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		ErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ErrorDialog.setCancelable(false);
		ErrorDialog.setContentView(R.layout.error_dialog);
	
		TextView txttitle = (TextView)ErrorDialog.findViewById(R.id.txtDialogTitle);
		txttitle.setText(getResources().getString(R.string.app_name));
		
		TextView txtMessage =(TextView)ErrorDialog.findViewById(R.id.txtDialogMessage);
		txtMessage.setText("Please try again later..."); 
		
		Button btnOk = (Button)ErrorDialog.findViewById(R.id.btnDialogDissmiss);
		btnOk.setText("Try again");
		btnOk.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ErrorDialog.dismiss();
				PromteUser();
			}
		});
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				if(ErrorDialog != null)
				{
					if(!ErrorDialog.isShowing())
					{
						ErrorDialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the master config rows from the network only, bypassing the cache. The row whose
	 * bundle identifier matches this package becomes the shared ConstantKey.objAppType, and the
	 * view is then rebuilt with the same campaign. On error or no match nothing happens until the
	 * next onResume.
	 */
	private void getMasterData(final ParseObject objCampaign)
	{
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(ConstantKey.kLBAppTypeMasterClassKey);
		query.setCachePolicy(CachePolicy.NETWORK_ONLY);
		query.findInBackground(new FindCallback<ParseObject>() 
		{
			
			@Override
			public void done(List<ParseObject> arg0, ParseException arg1) 
			{
				if ((arg1 == null) && (arg0.size()>0))
				{
					for(int i=0;i<arg0.size();i++)
					{
						ParseObject objApp = arg0.get(i);
						if(objApp.get(ConstantKey.kLBAppTypeMasterBundleIdentifier).equals(getApplication().getPackageName()))
						{
							ConstantKey.objAppType = objApp;
							updateSliderViewForCampaign(objCampaign);
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Opens a full-screen, non-cancelable web dialog for the authorization page, with JavaScript
	 * enabled and MyBrowser handling navigation. browser and dlgAddUser are fields because
	 * MyBrowser closes them too.
	 */
	public void showAddDialog(String callbackurl) 
	{
		dlgAddUser = new Dialog(PromoteActivity.this,android.R.style.Theme_Black_NoTitleBar);
		dlgAddUser.setCancelable(false);
		dlgAddUser.setContentView(R.layout.webview);
		browser = (WebView)dlgAddUser.findViewById(R.id.webView1);
		browser.setWebViewClient(new MyBrowser());
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		browser.loadUrl(callbackurl);
		
		LinearLayout lvAdd = (LinearLayout) dlgAddUser.findViewById(R.id.layoutAddLeft);
		lvAdd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The close button stops and destroys the WebView before dismissing the dialog.
				browser.stopLoading();
				browser.destroy();
				dlgAddUser.dismiss();
			}
		});
		dlgAddUser.show();
	}
	
	/**
	 * Confirms a campaign's size and cost before PromteUser runs. Cost is the per-subscriber rate
	 * times the requested count, e.g. 12 subscribers at 10 coins costs 120. When the master config
	 * or rate key is missing, a rate of 8 is used for display.
	 */
	public void ShowAlertDialog()
	{
		final Dialog ErrorDialog = new Dialog(PromoteActivity.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		ErrorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		ErrorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ErrorDialog.setCancelable(false);
		ErrorDialog.setContentView(R.layout.earn_error_dialog);
		
		TextView txtTitle =(TextView)ErrorDialog.findViewById(R.id.txtErnTitle);
		txtTitle.setText(getResources().getString(R.string.app_name));
		
		TextView txtMessage =(TextView)ErrorDialog.findViewById(R.id.txtErnMessage);
		
		if(ConstantKey.objAppType != null)
		{
			
			// With no logged-in user, the base rate key is used.
			String strCostKey = (ParseUser.getCurrentUser() != null) && ParseUser.getCurrentUser().getString(ConstantKey.kLBUserFeatureType).equals("Premium")?ConstantKey.kLBAppTypeMasterCoinsDeductOnFollowPremium:ConstantKey.kLBAppTypeMasterCoinsDeductOnFollow;
			int value = (ConstantKey.objAppType.containsKey(strCostKey))?ConstantKey.objAppType.getInt(strCostKey):8;
			
			txtMessage.setText(String.format("Starting a campaign to get %d Subscribers. This will cost %d coins. Do you want to continue?",seekBfrDone.getProgress() + nMinProgress,(value * (seekBfrDone.getProgress() + nMinProgress))));
		}
		else
		{
			txtMessage.setText(String.format("Starting a campaign to get %d Subscribers. This will cost %d coins. Do you want to continue?",seekBfrDone.getProgress() + nMinProgress,8 * (seekBfrDone.getProgress() + nMinProgress)));
		}
		
		Button btnOk = (Button)ErrorDialog.findViewById(R.id.btnErnOk);
		Button btnCancel = (Button)ErrorDialog.findViewById(R.id.btnErnCancel);
		btnCancel.setText("Cancel");
		btnOk.setText("Ok");
		ErrorDialog.show();
		
		btnOk.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ErrorDialog.dismiss();
				// Ok starts the campaign only when both a user and the master config exist;
				// otherwise it just closes.
				if (ParseUser.getCurrentUser() != null)
				{
					if(ConstantKey.objAppType != null)
					{
						PromteUser();
					}
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				ErrorDialog.dismiss();
			}
		});
	}
	
	/**
	 * Switches the session to a stored account whose id is both username and password. The
	 * installation's user link is cleared and the old user logged out first. Login success copies
	 * the profile and tokens from the AccountObject, and login failure signs up a new user. Either
	 * path ends in SavePermissions, which saves these values. An empty id only shows an error.
	 */
	private void getUserData(final String strId,final AccountObject object)
	{
		if (!strId.equals(""))
		{
			SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
			ParseInstallation.getCurrentInstallation().remove(ConstantKey.kLBInstallationUserId);
			ParseInstallation.getCurrentInstallation().saveInBackground();
			ParseUser.logOut();
			
			ParseUser.logInInBackground(strId, strId, new LogInCallback()
			{
				@Override
				public void done(ParseUser user, ParseException e)
				{
					try
					{
						if (e == null)
						{
							// These fields are only set locally here; the saveInBackground in
							// SavePermissions stores them.
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserUserName, strId);
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserUserId, strId);
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserAvtarUrl, object.getImage());
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserAccessToken, object.getJson().getString("access_token"));
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserRefreshToken, object.getJson().getString("refresh_token"));
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserYouTubeClientId, object.getClientId());
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserYouTubeClientSecret, object.getSecret());
							ParseUser.getCurrentUser().put(ConstantKey.kLBUserFullName, object.getName());
							
							SavePermissions(strId);
						}
						else 
						{
							// Any login error is treated as an unknown account, and a new user is
							// created with the master config's free coins.
							ParseUser newUser = new ParseUser();
							newUser.setUsername(strId);
							newUser.setPassword(strId);
							newUser.put(ConstantKey.kLBUserUserName, strId);
							newUser.put(ConstantKey.kLBUserUserId, strId);
							newUser.put(ConstantKey.kLBUserAvtarUrl, object.getImage());
							newUser.put(ConstantKey.kLBUserFeatureType, "NonPremium");
							newUser.put(ConstantKey.kLBUserAccessToken, object.getJson().getString("access_token"));
							newUser.put(ConstantKey.kLBUserRefreshToken, object.getJson().getString("refresh_token"));
							newUser.put(ConstantKey.kLBUserYouTubeClientId, object.getClientId());
							newUser.put(ConstantKey.kLBUserYouTubeClientSecret, object.getSecret());
							
							newUser.put(ConstantKey.kLBUserFullName, object.getName());
							
							
							
							newUser.put(ConstantKey.kLBUserUsedCoins, 0);
							// Needs ConstantKey.objAppType; if it is null this throws, the catch
							// dismisses the HUD, and no account is created.
							newUser.put(ConstantKey.kLBUserTotalCoins, ConstantKey.objAppType.getNumber(ConstantKey.kLBAppTypeMasterFreeCoins));
							newUser.put(ConstantKey.kLBUserAvailableCoins, ConstantKey.objAppType.getNumber(ConstantKey.kLBAppTypeMasterFreeCoins));
							newUser.put(ConstantKey.kLBUserIsPromotionActive, true);
							
							newUser.put(ConstantKey.kLBUserIsFirstTime, true);
							newUser.put(ConstantKey.kLBUserIsBlock, false);
							
							newUser.put(ConstantKey.kLBUserInviteCount, 0);
							newUser.signUpInBackground(new SignUpCallback()
							{
								@Override
								public void done(ParseException e)
								{
									// Logs in after sign-up whatever sign-up returned; if that
									// login fails, nothing more happens.
									ParseUser.logInInBackground(strId, strId, new LogInCallback()
									{
										@Override
										public void done(ParseUser user, ParseException e)
										{
											if (e == null)
											{
												SavePermissions(strId);
											}
										}
									});
								}
							});
						}
						// The HUD closes as soon as sign-up is started; SavePermissions dismisses
						// it again later.
						SVProgressHUD.dismiss(getApplicationContext());
					}
					catch (Exception ex)
					{
						SVProgressHUD.dismiss(getApplicationContext());
					}
				}
			});
		}
		else
		{
			ConstantValue.ShowErrorDialog(PromoteActivity.this, "Error", "Invalid Username or password");
		}
	}
	
	/** Logs the user out, as a blocked user is, and returns to MainActivity's Add Account. */
	private void LogOut()
	{
		ParseInstallation.getCurrentInstallation().remove(ConstantKey.kLBInstallationUserId);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		// Cached query results are cleared, so the next user does not receive this user's cached
		// data.
		ParseQuery.clearAllCachedResults();
		ParseUser.logOut();
		MainActivity.isLogout = true;
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	/**
	 * Restricts the user's read and write ACL to the user alone, saves the user, and points the
	 * installation at them under the same key that getUserData and LogOut remove. It then calls
	 * onResume directly to reload the account list and campaign view.
	 */
	private void SavePermissions(final String strId)
	{
		ParseACL groupACL = new ParseACL();
		groupACL.setReadAccess(ParseUser.getCurrentUser(), true);
		groupACL.setWriteAccess(ParseUser.getCurrentUser(), true);
		ParseUser.getCurrentUser().setACL(groupACL);
	    ParseUser.getCurrentUser().saveInBackground();
	    
	    ParseInstallation installation = ParseInstallation.getCurrentInstallation();
	    installation.put(ConstantKey.kLBInstallationUserId, ParseUser.getCurrentUser());
	    installation.saveInBackground();
	    
	    SVProgressHUD.dismiss(getApplicationContext());
	    onResume();
	}
	
	/**
	 * Handles every navigation in the add-account WebView. A URL whose host starts with
	 * "localhost" is treated as the redirect carrying the authorization result. Any other URL is
	 * loaded by calling view.loadUrl.
	 */
	private class MyBrowser extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try 
			{
				URI uri = new URI(url);
				if(uri.getHost().startsWith("localhost"))
				{
					verifier = "";
					// The query is split on "&" and then "=", and the first "code" parameter is
					// taken.
					String items[] = uri.getQuery().split("&");
					for (int i=0;i<items.length;i++)
					{
						String itemsValue[] = items[i].split("=");
						if(itemsValue[0].equals("code"))
						{
							verifier = itemsValue[1];
							break;
						}
					}
					
					// A redirect without a code closes the web dialog and adds nothing.
					if(verifier.equals(""))
					{
						browser.stopLoading();
						browser.destroy();
						dlgAddUser.dismiss();
						return true;
					}
					
					// Network work runs in the background: the code is exchanged for tokens, and
					// if an access token comes back, the profile is fetched and stored under
					// "data". Any exception returns null, which shows an error dialog.
					new AsyncTask<Void, Void, JSONObject>()
					{
						@Override
						protected JSONObject doInBackground(Void... params) 
						{
							JSONObject object = null;
							try 
							{
								String strUrl = "https://accounts.google.com/o/oauth2/token";
								List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
								nameValuePair.add(new BasicNameValuePair("code", verifier));  
							 	nameValuePair.add(new BasicNameValuePair("client_id", ConstantKey.client_id));
							 	nameValuePair.add(new BasicNameValuePair("client_secret", ConstantKey.client_secret));
							 	nameValuePair.add(new BasicNameValuePair("redirect_uri", ConstantKey.redirect_uri));
							 	nameValuePair.add(new BasicNameValuePair("grant_type", "authorization_code"));

							 	String strResult = handler.makeServiceCall(strUrl, ServiceHandler.POST, nameValuePair);
							 	
							 	object = new JSONObject(strResult);
							 	if(object.has("access_token"))
							 	{
							 		strResult = handler.makeServiceCall("https://www.googleapis.com/plus/v1/people/me?access_token="+object.getString("access_token"), ServiceHandler.GET);
							 		object.put("data", new JSONObject(strResult));
							 	}
							}
							catch (Exception e) 
							{
								object = null;
							}
							return object;
						}
						
						@Override
						protected void onPostExecute(JSONObject result)
						{
							super.onPostExecute(result);
							if(result != null)
							{
								try 
								{
									JSONObject jObjUser = result.getJSONObject("data");
									AccountObject accountObject = new AccountObject(jObjUser.getString("id"), jObjUser.getString("displayName"), jObjUser.getJSONObject("image").getString("url"), ConstantKey.client_id, ConstantKey.client_secret,result);
									// addFavorite returning false means the account is already
									// stored, so its entry is replaced instead of adding a
									// duplicate to arrAccount.
									if(sharedPreference.addFavorite(getApplicationContext(), accountObject))
									{
										arrAccount.add(accountObject);
									}
									else
									{
										sharedPreference.ReplaceFavorite(getApplicationContext(), accountObject);
									}
									// Either way the session is switched to the new or updated
									// account.
									getUserData(accountObject.getID(), accountObject);
								}
								catch (Exception e)
								{
									ConstantValue.ShowErrorDialog(PromoteActivity.this, "Error", "Please try again later...");
								}
							}
							else
							{
								ConstantValue.ShowErrorDialog(PromoteActivity.this, "Error", "Please try again later...");
							}
							
							// After success or failure the WebView is destroyed and all cookies
							// cleared, so the next add-account flow starts without this one's
							// sign-in session.
							browser.stopLoading();
							browser.destroy();
							dlgAddUser.dismiss();
							
							CookieSyncManager.createInstance(getApplicationContext()); 
							CookieManager cookieManager = CookieManager.getInstance(); 
							cookieManager.removeAllCookie();
						}
					}.execute();
					return true;
				}

				 view.loadUrl(url);
				 
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}
			// True is returned for every URL, so the WebView never navigates on its own; a
			// malformed URL is only logged and dropped.
			return true;
		}
		
		/**
		 * The loading HUD is dismissed after each page finishes loading.
		 */
		@Override
		public void onPageFinished(WebView view,String url)
		{
			SVProgressHUD.dismiss(getApplicationContext());
		}
	}
}
