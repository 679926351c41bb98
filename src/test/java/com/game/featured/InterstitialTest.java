/*
 * Runs the interstitial rotation with no featured offer ready, so a call that finds no ad opens
 * the pause dialog instead.
 */
package com.game.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The interstitial rotation; the networks are the stand-ins of stubs/, which log each ad they show under "ads". */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	@Test
	public void everyIntervalthCallShowsTheFirstReadyNetworkElseThePauseDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeaturedHelper.getInstance().init(activity, android.R.drawable.star_big_on);
		// Cleared after init so no offer counts as ready.
		FeaturedHelper.getInstance().setFeaturedDataReady(false);
		Interstitial.init(activity, "admob-unit");
		Interstitial.INTERVAL = 2;
		// nosuchnetwork names no adapter and is passed over; mm is listed but never set up by
		// init.
		Interstitial.SEQUENCE = new String[] { "nosuchnetwork", "admob", "mm" };

		Interstitial.showInterstitial();
		// With INTERVAL 2 the first call only counts; the second reaches admob, loaded since init.
		assertEquals(0, ShadowLog.getLogsForTag("ads").size());
		Interstitial.showInterstitial();
		assertEquals("AdMob interstitial shown: admob-unit", ShadowLog.getLogsForTag("ads").get(0).msg);

		// admob has shown its ad, mm was never set up: each is asked to load, the pause dialog opens
		Interstitial.showInterstitial();
		Interstitial.showInterstitial();
		assertEquals(1, ShadowLog.getLogsForTag("ads").size());
		assertNotNull(activity.findViewById(R.id.content_panel));
		activity.findViewById(R.id.r_dlg_exitbutton).performClick();
		assertNull(activity.findViewById(R.id.content_panel));

		Interstitial.showInterstitial();
		// The earlier miss asked admob to load again, so this interval's call shows a second ad.
		Interstitial.showInterstitial();
		assertEquals(2, ShadowLog.getLogsForTag("ads").size());
	}
}
