/*
 * One ad network's interstitial; name() gives the label, such as admob or mm, that
 * Interstitial.SEQUENCE lists.
 */
package com.game.featured;

import android.app.Activity;

public interface IInterstitial {
	String name();

	void init(Activity activity, String adid);

	boolean isready();

	void show();

	void loadAd();
}
