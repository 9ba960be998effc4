/*
 * Binds a list of AccountObject entries to lv_account_item rows of a list view. getView reuses a
 * recycled row when one is passed in, and finds that row's views through a ViewHolder stored as
 * the row's tag. It then fills in the name, a rounded avatar and a coin count. The row whose ID
 * equals the signed-in Parse user's stored user ID shows a marker image and that user's live coin
 * balance. Every other row reads its count from the "avilable_coin" field of its own JSON.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.parse.ParseUser;
import com.photoloader.android.ImageLoader;
import com.lorleza.FastTubeAndroid.R;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AccountAdapter extends ArrayAdapter<AccountObject> {
	
	private ArrayList<AccountObject> alist;
	private LayoutInflater mLayInflater;
	ImageLoader imageLoader;
	AQuery aQuery;
	ImageOptions options;
	
	public AccountAdapter(Context ctx,List<AccountObject> arrAccount,LayoutInflater inflater){
		super(ctx, R.layout.lv_account_item, arrAccount);
		// The cast requires the caller to pass an ArrayList, or it throws ClassCastException.
		// alist is the same list given to the superclass, so getCount and getItem read from it.
		alist = (ArrayList<AccountObject>) arrAccount;
		this.mLayInflater = inflater;
		imageLoader = new ImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		// Corner radius used for every avatar that aQuery loads in getView.
		options.round = 10;
	}
	
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public AccountObject getItem(int position) {
		return alist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		if(v == null)
		{
			holder = new ViewHolder();
			
			// Inflated with a null parent, so the list's layout params are not applied at
			// inflation.
			v = mLayInflater.inflate(R.layout.lv_account_item, null);
			holder.img = (ImageView) v.findViewById(R.id.imgFollowListProfile);
			holder.imgCrntUser = (ImageView) v.findViewById(R.id.imgFollowList);
			holder.txtName = (TextView) v.findViewById(R.id.txtFollowListName);
			holder.txtUsername = (TextView) v.findViewById(R.id.txtFollowListUsername);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		try {
			// recycle binds the shared AQuery to this row, so the image request below targets this
			// row's views.
			AQuery query = aQuery.recycle(v);
			holder.txtName.setText(alist.get(position).getName());
			query.id(holder.img).image(alist.get(position).getImage(),options);
			
			// the signed-in account shows its live coin balance, others the stored one
			if(ParseUser.getCurrentUser()!=null && ParseUser.getCurrentUser().getString(ConstantKey.kLBUserUserId).equals(alist.get(position).getID()))
			{
				holder.imgCrntUser.setVisibility(View.VISIBLE);
				holder.txtUsername.setText(""+ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins)+" Coins");
			}
			else
			{
				holder.imgCrntUser.setVisibility(View.GONE);
				holder.txtUsername.setText(""+alist.get(position).getJson().getInt("avilable_coin")+" Coins");
			}
		} catch (JSONException e) {
			// A missing or non-integer "avilable_coin" lands here. The row keeps its new name and
			// image, but on a reused row the coin text is still the previous item's.
			e.printStackTrace();
		}
		
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected ImageView img;
		protected ImageView imgCrntUser;
	}

}
