/*
 * Lists offers of free coins for installing other apps, one ParseObject per row, with an icon,
 * title, description and a button. The button text depends on whether the app, looked up by its
 * URL schema, is already installed. A tap checks the shared ConstantKey.arrFreeGiftUserAppList for
 * a request with the same app ID, and if one exists it only opens the app link. Otherwise it saves
 * a new free-gift request in the background, with read and write access granted to the current
 * user, and opens the link when the save completes. That shared list must already hold the user's
 * earlier requests for them to be recognized.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.photoloader.android.ImageLoader;
import com.lorleza.FastTubeAndroid.R;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

public class FreecoinsAdapter extends BaseAdapter {
	Context context;
	private ArrayList<ParseObject> alist;
	private LayoutInflater mLayInflater;
	ImageLoader loader;
	AQuery aQuery;
	public FreecoinsAdapter(Context ctx,ArrayList<ParseObject> arrAccount,LayoutInflater inflater){
		context = ctx;
		alist = arrAccount;
		this.mLayInflater = inflater;
		loader = new ImageLoader(ctx);
		aQuery =new AQuery(ctx);
	}
	
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public ParseObject getItem(int position) {
		return alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		
		if(v == null)
		{
			holder = new ViewHolder();
			v = mLayInflater.inflate(R.layout.lv_free_coins_item, null);
			holder.imgAppIcon = (ImageView) v.findViewById(R.id.img_LV_Free_Coin_App_icon);
			holder.txtDownload = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_Install);
			holder.txtAlert = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_Alert);
			holder.txtAppName = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_App_title);
			holder.txtAppDetail = (TextView) v.findViewById(R.id.txt_LV_Free_Coin_App_Detail);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		AQuery aq = aQuery.recycle(v);
		final ParseObject obj = getItem(position);
		// Uses get rather than a typed getter, so the stored value is turned into text by
		// concatenation. Example: 25 gives "Install and Run to get 25 Coins for FREE!".
		holder.txtAlert.setText("Install and Run to get "+obj.get(ConstantKey.kLBFreeCoins)+" Coins for FREE!");
		holder.txtAppName.setText(obj.getString(ConstantKey.kLBAppTitle));
		holder.txtAppDetail.setText(obj.getString(ConstantKey.kLBAppDescription));
		// Loads the icon with memory and file caching, no target width, fallback, preset image or
		// animation, and an aspect ratio of 1.0 so the height matches the width.
		aq.id(holder.imgAppIcon).image(obj.getString(ConstantKey.kLBAppIconURL),true, true, 0, 0, null,0, 1.0f);
			if(ConstantValue.appInstalledOrNot(context, obj.getString(ConstantKey.kLBAppUrlSchema)))
			{
				holder.txtDownload.setText("Downloaded");
				// The else branch resets alpha to full because a reused row keeps the dimmed value
				// otherwise.
				holder.txtDownload.setAlpha(0.5f);
			}
			else
			{
				holder.txtDownload.setText("Download FREE");
				holder.txtDownload.setAlpha(1.0f);
			}
		// A new listener is set on every bind, replacing the reused row's old one. It captures
		// this row's obj, so a tap acts on the item currently shown.
		holder.txtDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String strAppLink = obj.getString(ConstantKey.kLBAppLink);
				boolean isAllreadyRequested=false;
				// Scans the shared list, comparing app IDs, and stops at the first match.
				for(int i=0;i<ConstantKey.arrFreeGiftUserAppList.size();i++){
					ParseObject objApp = ConstantKey.arrFreeGiftUserAppList.get(i);
					if(objApp.getString(ConstantKey.kLBAppId).equals(obj.getString(ConstantKey.kLBAppId))){
						isAllreadyRequested=true;
						break;
					}
				}				
							
				if(isAllreadyRequested){
					Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(strAppLink));
                    context.getApplicationContext().startActivity(intent);
				}
				
				else{
					// record the free-gift request for the current user before opening the app link
					final ParseObject objApp = new ParseObject(ConstantKey.kLBFreeGiftUserClassKey);
					objApp.put(ConstantKey.kLBAppId, obj.getString(ConstantKey.kLBAppId));
					objApp.put(ConstantKey.kLBFreeCoins, obj.getInt(ConstantKey.kLBFreeCoins));
					objApp.put(ConstantKey.kLBAppUserId, ParseUser.getCurrentUser());
					// A new request starts with its earn flag set to false.
					objApp.put(ConstantKey.kLBAppIsEarnCoins, false);
					objApp.put(ConstantKey.kLBAppUrlSchema, obj.getString(ConstantKey.kLBAppUrlSchema));
					// This ACL grants read and write access to the current user only.
					ParseACL parseACL = new ParseACL();
					parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
					parseACL.setReadAccess(ParseUser.getCurrentUser(), true);
					objApp.setACL(parseACL);
					// The save runs off the main thread, and done is called once it finishes, with
					// a null exception on success.
					objApp.saveInBackground(new SaveCallback() {
						
						@Override
						public void done(ParseException arg0) {
							// Runs when the save finishes. Only a saved request joins the shared
							// list, so a failed one is saved again on the next tap; the link opens in
							// both cases.
							if (arg0 == null)
								ConstantKey.arrFreeGiftUserAppList.add(objApp);
							// Prints the link to standard output before opening it.
							System.out.println(strAppLink);
							Intent intent = new Intent(Intent.ACTION_VIEW);
	                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                        intent.setData(Uri.parse(strAppLink));
	                        context.getApplicationContext().startActivity(intent);
						}
					});
					
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Unlike the other adapters' holders, this one is a non-static inner class, so each holder
	 * keeps a reference to its adapter.
	 */
	private class ViewHolder {
		
		protected ImageView imgAppIcon;
		protected TextView txtDownload;
		protected TextView txtAlert;
		protected TextView txtAppName;
		protected TextView txtAppDetail;
		
	}

}
