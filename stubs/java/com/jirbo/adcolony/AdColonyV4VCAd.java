/* Stand-in for the AdColony ad SDK (not served by any registry): every ad is available and a shown V4VC ad ends with a successful reward. */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public AdColonyV4VCAd withConfirmationDialog() {
		return this;
	}

	public AdColonyV4VCAd withResultsDialog() {
		return this;
	}

	/**
	 * Calls back at once with a successful reward, unlike the SDK.
	 */
	public void show() {
		if (listener != null)
			listener.onAdColonyAdStarted(this);
		if (listener != null)
			listener.onAdColonyAdAttemptFinished(this);
		for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners)
			v4vc.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
	}
}
