/*
 * Shows a free-coins screen where the user can post a promo image to Instagram at most once a day
 * for coins. onCreate loads and downloads the image, wires up the back, balance and share views,
 * and shows the balance. onResume dims and disables the share view while the stored next-allowed
 * time is still ahead. Ok in the confirm dialog stores a time one day ahead in the FreeCoin_Dates
 * preferences and asks a Parse cloud function to record the share. On success it hands an
 * image-and-caption send intent to Instagram, and a failed call clears the stored time.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.galvodex.constant.ConnectionDetector;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.galvodex.constant.SVProgressHUD;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FreeCoinsShareInstagramActivity extends Activity{

	LinearLayout lvBack;
	TextView txtAvil_Coin;
	
	
	ImageView imgInstaShare;
	/**
	 * Set only when the network is up during onCreate; while it is null, taps on the share view do
	 * nothing.
	 */
	File file = null;
	
	AQuery aQuery;
	
	RelativeLayout lvShare;
	
	/**
	 * Used both to write the next-allowed time as text and to parse it back, so both sides depend
	 * on this exact pattern; precision is whole seconds.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	Calendar calendar; 
	/**
	 * Holds kRecentDateInstagram, the earliest time another share is allowed.
	 */
	SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_insta_layout);
		
		((TextView)findViewById(R.id.txt_Promte_Title)).setText("Free Coins");
		
		// If the reward value cannot be read, the label keeps its layout text.
		try
		{
			((TextView)findViewById(R.id.txt_free_coin_share_coins)).setText(ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto)+" FREE");
		}catch(Exception e){}
		
		preferences = getApplicationContext().getSharedPreferences("FreeCoin_Dates", MODE_PRIVATE);
		
		aQuery = new AQuery(getApplicationContext());
		
		imgInstaShare = (ImageView)findViewById(R.id.img_free_coin_share_insta);
		lvShare = (RelativeLayout)findViewById(R.id.layout_free_coin_share_insta);
		
		txtAvil_Coin = (TextView)findViewById(R.id.txt_Promte_AvilableCoins);
		lvBack = (LinearLayout)findViewById(R.id.layout_Promte_Back);
		
		// Without a network the image is not shown and file stays null, so the share view stays
		// inert until the activity is created again.
		if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
		{
			aQuery.id(imgInstaShare).image(ConstantKey.kInviteFriendImage);
			file = ConstantValue.downloadFile(getApplicationContext(),ConstantKey.kInviteFriendImage,"shareInsta.png");
		}
		lvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtAvil_Coin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
				{
					Intent intent = new Intent(getApplicationContext(),StoreActivity.class);
					startActivity(intent);
				}else{
					ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this,"","Please check internet connection");
				}
				
			}
		});
		lvShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(file!=null)
				{
					ShowDialog();
				}				
			}
		});
		
		// Runs only here, so the shown balance is not refreshed when the activity resumes.
		UpdateAvilableCoin();

	}
	@Override
	public void onResume() {
		super.onResume();
		SetButton();
	}
	/**
	 * Called from onResume so the share view's state catches up whenever the screen returns to the
	 * front. A missing key yields an empty string, which fails to parse, leaves dtInsta null and
	 * so enables sharing.
	 */
	public void SetButton()
	{
		calendar = Calendar.getInstance();
		String strinstadate = preferences.getString(ConstantKey.kRecentDateInstagram, "");
		
		// Formatting and re-parsing the current time drops its milliseconds, so it is compared
		// with the stored value at the same second precision.
		String strcurrent = df.format(calendar.getTime());

		Date dtcurrent = null;
		Date dtInsta = null;
		
		
		try{
			dtInsta = df.parse(strinstadate);
		}catch(ParseException e){
			e.printStackTrace();
		}
		try{
			dtcurrent = df.parse(strcurrent);
		}catch(ParseException e){
			e.printStackTrace();
		}
		// Example: a share confirmed at 10:00:00 stores 10:00:00 the next day. At 09:59:59 that
		// day the view is at half alpha and unclickable, and from 10:00:00 on it is enabled again.
		if(!CompareDate(dtInsta, dtcurrent))
		{
				lvShare.setAlpha(0.5f);
				lvShare.setClickable(false);
			
		}
		else
		{
			
			lvShare.setAlpha(1.0f);
			lvShare.setClickable(true);
		}
		
	}
	/**
	 * Returns false only when both dates exist and current is strictly before scnd; a null on
	 * either side counts as allowed.
	 */
	private boolean CompareDate(Date scnd, Date current){
		if(current == null || scnd == null || current.after(scnd) || scnd.equals(current)) { 
			return true; 
		} else{ 
			return false;
		}
	}
	public void ShowDialog()
	{
		  // Not cancelable, so it closes only through Ok or Cancel, and each of them dismisses it
		  // first.
		  final Dialog dialog=new Dialog(FreeCoinsShareInstagramActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
         // requestFeature has to run before setContentView, or Android throws.
         dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
         dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
         dialog.setCancelable(false);
         dialog.setContentView(R.layout.earn_error_dialog);         
         ((TextView)dialog.findViewById(R.id.txtErnTitle)).setText(getResources().getString(R.string.app_name));
         ((TextView)dialog.findViewById(R.id.txtErnMessage)).setText("Please make sure you post the promo photo on your Instagram account if you want to get FREE coins.");         
         final Button btnOk=(Button)dialog.findViewById(R.id.btnErnOk);
         Button btnCancel = (Button)dialog.findViewById(R.id.btnErnCancel);
         btnCancel.setText("Cancel");
         btnOk.setText("Ok");
         dialog.show();
		
         btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if(ConnectionDetector.isNetAvaliable(getApplicationContext()))
				{
					SVProgressHUD.showInView(getApplicationContext(), "Loading...", true);
					
					// Both branches below dismiss the progress overlay; the no-network branch
					// never shows it.
					if(ConstantValue.appInstalledOrNot(getApplicationContext(), "com.instagram.android"))
					{
						
						
						// The next-allowed time is saved before the cloud call, so the lock
						// already holds while the request is pending. It is the current time plus
						// one day, e.g. a tap at 18:30:15 stores 18:30:15 tomorrow.
						calendar = Calendar.getInstance();
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						String dateInstagram = df.format(calendar.getTime());
						SharedPreferences.Editor editor = preferences.edit();
		        		editor.putString(ConstantKey.kRecentDateInstagram,dateInstagram);
		        		editor.commit();
						
		        		// The user's Parse object id is sent as both the user id and the profile
		        		// id, and the coin amount is the same reward value shown on screen.
		        		HashMap<String, Object> params = new HashMap<String, Object>();
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsUserId,ParseUser.getCurrentUser().getObjectId());
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsIGUserId,ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId));
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsCompareCaption,ConstantKey.kCaptionText);
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsProfileId,ParseUser.getCurrentUser().getObjectId());
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsShareType,"Instagram");
			        	params.put(ConstantKey.kLBSharePhotoEarnCoinsCoinsEarned,ConstantKey.objAppType.getInt(ConstantKey.kLBAppTypeMasterCoinsEarnOnSharePhoto));
			        	ParseCloud.callFunctionInBackground(ConstantKey.kLBFunctionSaveSharePhotoDetails, params, new FunctionCallback<ParseObject>() {
			        		@Override
			        		public void done(ParseObject result, com.parse.ParseException e) {
			        			   SVProgressHUD.dismiss(getApplicationContext());
			        			   if (e != null) {
			        				   // nothing was recorded: no share, and no day's wait for one
			        				   preferences.edit().remove(ConstantKey.kRecentDateInstagram).commit();
			        				   ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this, "Error", e.getMessage());
			        				   return;
			        			   }
			        			
			                        // Reached only after the cloud function succeeded.
			                        Intent share = new Intent(Intent.ACTION_SEND);
			                        share.setType("image/*");
			                        
			                        // The image is read from Subscribers/shareInsta.png on
			                        // external storage, the same file name passed to downloadFile
			                        // in onCreate.
			                        String filePath = Environment.getExternalStorageDirectory()+"/Subscribers/shareInsta.png";
			        				
			        				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
			        				share.putExtra(Intent.EXTRA_TEXT,ConstantKey.kCaptionText);
			                        // Hand the share intent to the first installed Instagram activity
			        				List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
			        				 // If no resolved activity's package starts with the Instagram
			        				 // package name, the loop ends without starting anything.
			        				 for (ResolveInfo info : matches) {
			        			         if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
			        			        	 share.setPackage(info.activityInfo.packageName);
			        			        	 startActivity(share);
			        			        	 break;
			        			         }
			        			    }
			        		    }
			        		});
						
					}else{
						SVProgressHUD.dismiss(getApplicationContext());
						ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this,"Instagram share","You do not have Instagram app installed on your device, please install and try again.");
					}
				}else{
					ConstantValue.ShowErrorDialog(FreeCoinsShareInstagramActivity.this,"Network Error","Please check internet connection");
				}
			}
		});
         btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	 private void UpdateAvilableCoin()
	    {
	    	// Example: a balance of 150 gives "150  " with length 5. The span on index 4 replaces
	    	// the last space with the coin icon, leaving one space between number and icon.
	    	String Avil_bal = ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins)+"  ";
		    
			ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.coin);
			SpannableString strfinal = new SpannableString(Avil_bal);
			strfinal.setSpan(is,Avil_bal.length()-1,Avil_bal.length(),0);
			
			txtAvil_Coin.setText(strfinal);
	    }
}
