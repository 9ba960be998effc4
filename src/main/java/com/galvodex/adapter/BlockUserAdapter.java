/*
 * Fills lv_account_item rows from a list of BlockUserObject entries with a screen name, an
 * "@"-prefixed user name and a rounded avatar. Rows are reused through a ViewHolder kept in the
 * view's tag. Styling that is the same for every item, such as the text colors and the hidden
 * marker image, is applied once when a row is inflated, and reused rows keep it.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.photoloader.android.ImageLoader;
import com.lorleza.FastTubeAndroid.R;

import java.util.ArrayList;

public class BlockUserAdapter extends BaseAdapter {
	
	private ArrayList<BlockUserObject> alist;
	private LayoutInflater mLayInflater;
	ImageLoader imageLoader;
	AQuery aQuery;
	ImageOptions options;
	public BlockUserAdapter(Context ctx,ArrayList<BlockUserObject> arrAccount,LayoutInflater inflater){
		
		// Keeps the caller's list reference, so getCount and getView see whatever that list holds
		// when they run.
		alist = arrAccount;
		this.mLayInflater = inflater;
		imageLoader = new ImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		options.round = 10;
	}
	
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public BlockUserObject getItem(int position) {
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
			
			v = mLayInflater.inflate(R.layout.lv_account_item, null);
			holder.txtName = (TextView) v.findViewById(R.id.txtFollowListName);
			holder.img = (ImageView) v.findViewById(R.id.imgFollowListProfile);
			holder.txtUsername = (TextView) v.findViewById(R.id.txtFollowListUsername);
			holder.txtName.setTextColor(v.getResources().getColor(R.color.black));
			holder.txtUsername.setTextColor(v.getResources().getColor(R.color.gray5));
			// The marker image stays out of the holder because this adapter only ever hides it.
			ImageView imgcrntuser = (ImageView) v.findViewById(R.id.imgFollowList);
			imgcrntuser.setVisibility(View.GONE);
			
			
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		// Binds the shared AQuery to this row so the avatar request loads into this row's
		// ImageView.
		AQuery query = aQuery.recycle(v);
		
		holder.txtName.setText(alist.get(position).getScreenName());
		// Example: a user name of "abc" is shown as "@abc".
		holder.txtUsername.setText("@"+alist.get(position).getUserName());
		
		query.id(holder.img).image(alist.get(position).getImage(),options);
		
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected ImageView img;
		
	}

}
