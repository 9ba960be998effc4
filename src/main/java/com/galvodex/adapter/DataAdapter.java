/*
 * Shows tweet-shaped JSON objects in lv_get_data_item rows. For each row, getView fills in the
 * date, text, retweet count and favorite count. It picks a colored or gray retweet icon and
 * favorite icon from the "retweeted" and "favorited" flags. When "entities" holds a "media" array,
 * it shows the first media image. ChangeArray swaps the backing list and makes the list view
 * redraw. Any JSONException stops filling that row at the field that failed.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.photoloader.android.RoundedImageLoader;
import com.lorleza.FastTubeAndroid.R;
import com.galvodex.constant.ConstantValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> alist;
	private LayoutInflater mLayInflater;
	RoundedImageLoader loader;
	AQuery aQuery;
	ImageOptions options;
	Context context;
	
	public DataAdapter(Context ctx,ArrayList<JSONObject> arrAccount,LayoutInflater inflater){
		this.context = ctx;
		alist = arrAccount;
		this.mLayInflater = inflater;
		loader = new RoundedImageLoader(ctx);
		aQuery = new AQuery(ctx);
		options = new ImageOptions();
		// Corner radius for profile avatars loaded through aQuery.
		options.round = 5;
	}
	
	@Override
	public int getCount() {
		return alist.size();
	}

	@Override
	public JSONObject getItem(int position) {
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
			v = mLayInflater.inflate(R.layout.lv_get_data_item, null);
			holder.txtName = (TextView) v.findViewById(R.id.txt_LvGTData_Name);
			holder.txtUsername = (TextView) v.findViewById(R.id.txt_LvGTData_UserName);
			holder.txtDate = (TextView) v.findViewById(R.id.txt_LvGTData_Date);
			holder.txtMessage = (TextView) v.findViewById(R.id.txt_LvGTData_Message);
			holder.txtRetweet = (TextView) v.findViewById(R.id.txt_LvGTData_ReTweet);
			holder.txtFav = (TextView) v.findViewById(R.id.txt_LvGTData_Favorites);
			holder.imgProfile = (ImageView) v.findViewById(R.id.img_LvGTData_Profile);
			holder.imgMessage = (ImageView) v.findViewById(R.id.img_LvGTData_Msg);
			holder.imgFav = (ImageView) v.findViewById(R.id.img_LvGTData_Favorites);
			holder.imgRtwt = (ImageView) v.findViewById(R.id.img_LvGTData_ReTweet);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		// Binds the shared AQuery to this row before the avatar request.
		AQuery aq = aQuery.recycle(v);
		
		JSONObject obj = getItem(position);
		
		try {
			
			// ConstantValue.dateconvert turns the raw created_at string into "MM/dd/yyyy" form.
			holder.txtDate.setText(ConstantValue.dateconvert("MM/dd/yyyy",obj.getString("created_at")));
			holder.txtRetweet.setText(obj.getString("retweet_count"));
			holder.txtMessage.setText(obj.getString("text"));
			// When retweeted is true, the name, handle and avatar come from retweeted_status.user
			// instead of the top-level user. In that case retweeted_status must exist, or
			// getJSONObject throws and the later fields stay unset.
			if(obj.getBoolean("retweeted"))
			{
				Drawable image= context.getResources().getDrawable(R.drawable.retweet_icon);
				holder.imgRtwt.setImageDrawable(image);
				holder.txtName.setText(obj.getJSONObject("retweeted_status").getJSONObject("user").getString("name"));
				holder.txtUsername.setText("@"+obj.getJSONObject("retweeted_status").getJSONObject("user").getString("screen_name"));
				aq.id(holder.imgProfile).image(obj.getJSONObject("retweeted_status").getJSONObject("user").getString("profile_image_url"),options);
			}
			else
			{
				Drawable image= context.getResources().getDrawable(R.drawable.retweet_icon_cell_gray);
				holder.imgRtwt.setImageDrawable(image);
				holder.txtName.setText(obj.getJSONObject("user").getString("name"));
				holder.txtUsername.setText("@"+obj.getJSONObject("user").getString("screen_name"));
				aq.id(holder.imgProfile).image(obj.getJSONObject("user").getString("profile_image_url"),options);
			}
			
			holder.txtFav.setText(obj.getString("favorite_count"));
			if(obj.getBoolean("favorited"))
			{
				Drawable image= context.getResources().getDrawable(R.drawable.fav_icon);
				holder.imgFav.setImageDrawable(image);
			}
			else
			{
				Drawable image= context.getResources().getDrawable(R.drawable.fav_icon_cell_gray);
				holder.imgFav.setImageDrawable(image);
			}
			
			// show the first attached media image, if any
			if(obj.getJSONObject("entities").has("media"))
			{
				// Clears any image left over from a reused row before the loader fills the view
				// for this item.
				holder.imgMessage.setImageDrawable(null);
				holder.imgMessage.setVisibility(View.VISIBLE);
				JSONArray arrMedia = obj.getJSONObject("entities").getJSONArray("media");
				// Only the first media entry is used. An empty media array throws JSONException at
				// getJSONObject(0).
				loader.DisplayImage(arrMedia.getJSONObject(0).getString("media_url"), holder.imgMessage);
				
			}
			else
			{
				holder.imgMessage.setVisibility(View.GONE);
			}
			
			
		} catch (JSONException e) {
			// After a failed read, the fields that follow keep what the row showed before, which
			// on a recycled row belongs to another item.
			e.printStackTrace();
		}
		
		return v;
	}
	
	/**
	 * Replaces the list reference rather than its contents. notifyDataSetChanged then makes the
	 * list view call getCount and getView again against the new list.
	 */
	public void ChangeArray(ArrayList<JSONObject> arr)
	{
		this.alist = arr;
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		protected TextView txtName;
		protected TextView txtUsername;
		protected TextView txtDate;
		protected TextView txtMessage;
		protected TextView txtRetweet;
		protected TextView txtFav;
		protected ImageView imgProfile;
		protected ImageView imgMessage;
		protected ImageView imgFav;
		protected ImageView imgRtwt;
		
	}

}
