/*
 * Adapts the InMobi interstitial to IInterstitial; init creates the ad and starts its first load.
 */
package com.game.featured;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;

public class InmobiInterstitial implements IInterstitial {
	private InMobiInterstitial	_ad;

	@Override
	public String name() {
		return "inmobi";
	}

	@Override
	public void init(Activity activity, String adid) {
		// adid must be a decimal placement id, otherwise Long.parseLong throws
		// NumberFormatException before any ad exists.
		_ad = new InMobiInterstitial(activity, Long.parseLong(adid));
		_ad.load();
	}

	@Override
	public boolean isready() {
		return _ad != null && _ad.isReady();
	}

	@Override
	public void show() {
		_ad.show();
	}

	@Override
	public void loadAd() {
		if (_ad != null) {
			_ad.load();
		}
	}
}
