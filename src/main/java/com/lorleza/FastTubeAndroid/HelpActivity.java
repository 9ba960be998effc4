/*
 * Shows the help layout with the shared header: the title reads Help, the coin count is hidden and
 * the back area acts like the Back key.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** How the app works, opened from the Settings tab's Help. */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		((TextView) findViewById(R.id.txt_Promte_Title)).setText("Help");
		findViewById(R.id.txt_Promte_AvilableCoins).setVisibility(View.GONE);
		findViewById(R.id.layout_Promte_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
