/*
 * Tests the rate and pause dialogs with the ready flag cleared after init, so FEATURED_DIALOG
 * falls back to rating the game itself. resIdOf finds the resource behind a button's
 * StateListDrawable through its default, stateless image.
 */
package com.game.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate and pause dialogs, with no promo server: no featured offer is ready. */
@RunWith(RobolectricTestRunner.class)
public class RateAndPauseDialogTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeaturedHelper.getInstance().init(activity, android.R.drawable.star_big_on);
		FeaturedHelper.getInstance().setFeaturedDataReady(false);
	}

	private int resIdOf(int viewId) {
		StateListDrawable d = (StateListDrawable) ((ImageView) activity.findViewById(viewId)).getDrawable();
		// The empty state set matches the item with no state condition, the button's unpressed
		// image.
		return shadowOf(shadowOf(d).getDrawableForState(new int[] {})).getCreatedFromResId();
	}

	@Test
	public void withNoOfferTheRateDialogShowsTheGameImageAndOpensTheMarket() {
		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.FEATURED_DIALOG);

		ImageView content = activity.findViewById(R.id.r_dlg_content);
		// With no offer, the content view shows the drawable passed to init.
		assertEquals(android.R.drawable.star_big_on, shadowOf(content.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.featured_frame_rate_a, resIdOf(R.id.r_dlg_urlbutton));

		activity.findViewById(R.id.r_dlg_urlbutton).performClick();
		// The rate link is built from this app's own package name.
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Tapping the rate button also closes the dialog.
		assertNull(activity.findViewById(R.id.content_panel));
	}

	@Test
	public void thePauseDialogTellsTheObserverAndItsBackButtonClosesIt() {
		final List<String> heard = new ArrayList<String>();
		FeaturedHelper.getInstance().setPauseDialogObserver(new FeaturedNotificationObserver() {
			public void onPause() { heard.add("pause"); }

			public void onResume() { heard.add("resume"); }
		});
		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.PAUSE_DIALOG);
		// onPause fires as the dialog opens, before any tap.
		assertEquals(Arrays.asList("pause"), heard);
		assertEquals(R.drawable.featured_frame_back_a, resIdOf(R.id.r_dlg_exitbutton));

		activity.findViewById(R.id.r_dlg_exitbutton).performClick();
		// The back button calls onResume and closes the dialog.
		assertEquals(Arrays.asList("pause", "resume"), heard);
		assertNull(activity.findViewById(R.id.content_panel));
	}
}
