/* Stand-in for the Google Play in-app billing service (a billing service is not rebuilt here): it answers unpaid, so no purchase completes; only a test's own call sets it paid. */
package com.android.vending.billing;

public class InAppBilling {

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean purchased);
	}

	private static boolean paid;

	/** For tests only. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void purchase(String productId, PurchaseListener listener) {
		listener.onPurchaseFinished(productId, paid);
	}
}
