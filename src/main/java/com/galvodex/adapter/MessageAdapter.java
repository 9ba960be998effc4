/*
 * Shows ReturnCoinsTrack Parse rows in the platform's two-line list item, with the row's message
 * on top and its creation date and time below. The adapter holds the list it was handed, and
 * getView fills one row per item.
 */
package com.galvodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseObject;

import java.text.DateFormat;
import java.util.ArrayList;

/** Lists ReturnCoinsTrack records: the message and the date it was made. */
public class MessageAdapter extends ArrayAdapter<ParseObject> {

	private LayoutInflater mLayInflater;

	public MessageAdapter(Context ctx, ArrayList<ParseObject> arrMessage, LayoutInflater inflater) {
		super(ctx, android.R.layout.simple_list_item_2, arrMessage);
		this.mLayInflater = inflater;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// A recycled row already has the simple_list_item_2 layout, so a row is only inflated when
		// the list offers none to reuse.
		if (v == null)
			v = mLayInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		ParseObject obj = getItem(position);
		((TextView) v.findViewById(android.R.id.text1)).setText(obj.getString(ConstantKey.kLBReturnCoinsTrackMessage));
		((TextView) v.findViewById(android.R.id.text2)).setText(DateFormat.getDateTimeInstance().format(obj.getCreatedAt()));
		return v;
	}
}
