package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvodex.constant.ConstantKey;
import com.parse.ParseUser;

/** The coin store: the title, back and the user's coin balance. */
public class StoreActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header);
		((TextView) findViewById(R.id.txt_Promte_Title)).setText("Store");
		if (ParseUser.getCurrentUser() != null)
			((TextView) findViewById(R.id.txt_Promte_AvilableCoins)).setText(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins) + " Coins");
		findViewById(R.id.layout_Promte_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
