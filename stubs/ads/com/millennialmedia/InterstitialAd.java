/* Stand-in for the Millennial Media SDK's interstitial (no ad service here): loads when asked, shows (logs to "ads") once per load. */
package com.millennialmedia;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private final String _placementId;
	private boolean _ready;

	private InterstitialAd(String placementId) {
		_placementId = placementId;
	}

	public static InterstitialAd createInstance(String placementId) {
		return new InterstitialAd(placementId);
	}

	public void load(Context context) {
		// Ready at once, context unused; Millennial Media loads asynchronously.
		_ready = true;
	}

	public boolean isReady() {
		return _ready;
	}

	public void show(Context context) {
		if (_ready) {
			_ready = false;
			Log.i("ads", "Millennial Media interstitial shown: " + _placementId);
		}
	}
}
