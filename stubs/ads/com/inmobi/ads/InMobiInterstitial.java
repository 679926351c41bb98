/* Stand-in for the InMobi SDK's interstitial (no ad service here): loads when asked, shows (logs to "ads") once per load. */
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;

public class InMobiInterstitial {
	private final long _placementId;
	private boolean _ready;

	public InMobiInterstitial(Context context, long placementId) {
		_placementId = placementId;
	}

	public void load() {
		// Ready at once; InMobi loads over the network, asynchronously.
		_ready = true;
	}

	public boolean isReady() {
		return _ready;
	}

	public void show() {
		if (_ready) {
			_ready = false;
			Log.i("ads", "InMobi interstitial shown: " + _placementId);
		}
	}
}
