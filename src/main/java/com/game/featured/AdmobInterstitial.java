/*
 * Adapts the AdMob interstitial to IInterstitial; init creates the ad for the unit id and starts
 * its first load.
 */
package com.game.featured;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial implements IInterstitial {
	private InterstitialAd	_ad;

	@Override
	public String name() {
		return "admob";
	}

	@Override
	public void init(Activity activity, String adid) {
		_ad = new InterstitialAd(activity);
		_ad.setAdUnitId(adid);
		_ad.loadAd();
	}

	@Override
	public boolean isready() {
		return _ad != null && _ad.isLoaded();
	}

	@Override
	public void show() {
		// Requires init to have run: _ad is used here without the null guard that isready and
		// loadAd have.
		_ad.show();
	}

	@Override
	public void loadAd() {
		if (_ad != null) {
			_ad.loadAd();
		}
	}
}
