/*
 * Adapts the Millennial Media interstitial to IInterstitial; init creates the ad from the
 * placement id and starts its first load.
 */
package com.game.featured;

import android.app.Activity;

import com.millennialmedia.InterstitialAd;

public class MMediaInterstitial implements IInterstitial {
	/**
	 * Kept from init because load and show here each take a context.
	 */
	private Activity		_activity;
	private InterstitialAd	_ad;

	@Override
	public String name() {
		return "mm";
	}

	@Override
	public void init(Activity activity, String adid) {
		_activity = activity;
		_ad = InterstitialAd.createInstance(adid);
		_ad.load(activity);
	}

	@Override
	public boolean isready() {
		return _ad != null && _ad.isReady();
	}

	@Override
	public void show() {
		_ad.show(_activity);
	}

	@Override
	public void loadAd() {
		if (_ad != null) {
			_ad.load(_activity);
		}
	}
}
