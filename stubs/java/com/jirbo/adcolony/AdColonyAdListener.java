/* Stand-in for the AdColony ad SDK (not served by any registry): every ad is available and a shown V4VC ad ends with a successful reward. */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
