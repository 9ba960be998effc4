/*
 * Lists ParseObject price entries in lv_get_data_detail_item rows. Each row shows label text with
 * a promotion-type suffix, a sale tag when the sale flag is set, and the coin cost as a negative
 * number. The suffix comes from the pos value fixed at construction, so one adapter instance
 * serves a single promotion type.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.photoloader.android.ImageLoader;
import com.lorleza.FastTubeAndroid.R;
import com.galvodex.constant.ConstantKey;

import java.util.ArrayList;

public class DataDetailAdapter extends BaseAdapter {
	
	private ArrayList<ParseObject> alist;
	private LayoutInflater mLayInflater;
	ImageLoader loader;
	Context context;
	/**
	 * For any value other than 1, 2 or 3, getView never sets the label, so a row keeps its layout
	 * text or a reused row's text.
	 */
	int pos;
	
	public DataDetailAdapter(Context ctx,ArrayList<ParseObject> arrAccount,LayoutInflater inflater,int nPos){
		this.context = ctx;
		alist = arrAccount;
		this.mLayInflater = inflater;
		loader = new ImageLoader(ctx);
		pos = nPos;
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
			v = mLayInflater.inflate(R.layout.lv_get_data_detail_item, null);
			holder.txtText = (TextView) v.findViewById(R.id.txt_LVGTData_Detail_Text);
			holder.txtValue = (TextView) v.findViewById(R.id.txt_LVGTData_Detail_Value);
			holder.txtSale = (TextView) v.findViewById(R.id.txt_LVGTData_sale);
			
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}
		
		ParseObject obj = getItem(position);
		// pos selects the promotion type: 1 followers, 2 favorites, 3 retweets
		if(pos == 1)
			holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Followers");
		else if(pos == 2)
			holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Favorites");
		else if(pos == 3)
			holder.txtText.setText(obj.getString(ConstantKey.kLBPromoteMasterDisplayText)+" Retweets");
		
		// The sale tag is set both ways on every bind, so a reused row never carries over the
		// previous item's state.
		if(obj.getBoolean(ConstantKey.kLBPromoteMasterIsSale))
			holder.txtSale.setVisibility(View.VISIBLE);
		else
			holder.txtSale.setVisibility(View.GONE);
		// Example: an entry whose coin field is 50 shows "-50".
		holder.txtValue.setText("-"+String.valueOf(obj.getInt(ConstantKey.kLBPromoteMasterCoins)));
	
	
		return v;
	}
	
	private static class ViewHolder {
		protected TextView txtText;
		protected TextView txtValue;
		protected TextView txtSale;
		
	}

}
