/*
 * Lists coin packs built from two resource arrays matched by index, coin counts and prices, and
 * starts an in-app purchase for the tapped pack. On success the current Parse user's available and
 * total coins rise by the pack's coins and are saved in the background. The header here and the
 * tab screen's count are then refreshed. On failure an error dialog is shown and the balance is
 * left as it was.
 */
package com.lorleza.FastTubeAndroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.galvodex.constant.ConstantKey;
import com.galvodex.constant.ConstantValue;
import com.parse.ParseUser;

/** The coin store: the title, back, the user's coin balance and the coin packs for sale. */
public class StoreActivity extends Activity {

	private TextView txtAvilableCoins;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_layout);
		((TextView) findViewById(R.id.txt_Promte_Title)).setText("Store");
		txtAvilableCoins = (TextView) findViewById(R.id.txt_Promte_AvilableCoins);
		// With no signed-in user the count keeps the layout's text, since UpdateAvilableCoin reads
		// the current user.
		if (ParseUser.getCurrentUser() != null)
			UpdateAvilableCoin();
		findViewById(R.id.layout_Promte_Back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// prices needs at least as many items as packCoins; e.g. {100, 500} with {"0.99", "3.99"}
		// gives "100 Coins    0.99" and "500 Coins    3.99".
		final int[] packCoins = getResources().getIntArray(R.array.store_pack_coins);
		String[] prices = getResources().getStringArray(R.array.store_pack_prices);
		String[] packs = new String[packCoins.length];
		for (int i = 0; i < packs.length; i++)
			packs[i] = packCoins[i] + " Coins    " + prices[i];
		ListView lvPacks = (ListView) findViewById(R.id.lv_Store_Packs);
		lvPacks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, packs));
		lvPacks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				buyCoins(packCoins[position]);
			}
		});
	}

	private void buyCoins(final int coins) {
		// The product id comes from the coin count alone, e.g. a 500-coin pack buys "coins_500".
		InAppBilling.purchase("coins_" + coins, new InAppBilling.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String productId, boolean purchased) {
				if (!purchased) {
					ConstantValue.ShowErrorDialog(StoreActivity.this, "Store", "The purchase was not completed. Your coins are unchanged.");
					return;
				}
				ParseUser user = ParseUser.getCurrentUser();
				// Both counters rise by the same amount, as in the free-gift payout, before one
				// save.
				user.increment(ConstantKey.kLBUserAvailableCoins, coins);
				user.increment(ConstantKey.kLBUserTotalCoins, coins);
				user.saveInBackground();
				UpdateAvilableCoin();
				TabbedActivity.UpdateAvilableCoin();
			}
		});
	}

	private void UpdateAvilableCoin() {
		txtAvilableCoins.setText(ParseUser.getCurrentUser().getInt(ConstantKey.kLBUserAvailableCoins) + " Coins");
	}
}
