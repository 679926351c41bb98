/* Stand-in for the AdMob SDK's interstitial (no ad service here): loads when asked, shows (logs to "ads") once per load. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String _adUnitId;
	private boolean _loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void loadAd() {
		// Loaded at once; AdMob loads over the network, asynchronously.
		_loaded = true;
	}

	public boolean isLoaded() {
		return _loaded;
	}

	public void show() {
		if (_loaded) {
			_loaded = false;
			Log.i("ads", "AdMob interstitial shown: " + _adUnitId);
		}
	}
}
