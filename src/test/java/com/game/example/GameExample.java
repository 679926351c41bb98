/*
 * Walks through the game's side of the featured library, printing what a player would see rather
 * than asserting. GameActivity wires FeaturedHelper, a pause observer and the interstitials; play
 * waits for the offer, opens the exit dialog and taps its free button, then finishes nine levels,
 * each followed by showInterstitial.
 */
package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.game.featured.FeaturedHelper;
import com.game.featured.FeaturedHelperJNI;
import com.game.featured.FeaturedNotificationObserver;
import com.game.featured.Interstitial;
import com.game.featured.R;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import promo.PromoServer;

/** The game's part, under Robolectric, with the promo server's stand-in: mvn test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	public static class GameActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This drawable is the game image the rate dialog shows when no offer is ready, as
			// RateAndPauseDialogTest checks.
			FeaturedHelper.getInstance().init(this, android.R.drawable.star_big_on);
			FeaturedHelper.getInstance().setPauseDialogObserver(new FeaturedNotificationObserver() {
				public void onPause() { System.out.println("  game paused"); }

				public void onResume() { System.out.println("  game resumed"); }
			});
			Interstitial.init(this, "example-admob-unit");
		}
	}

	/** What the player sees of the open dialog: each image view's picture, by resource name. */
	private static void describeDialog(Activity game, String kind) {
		String seen = kind + ":";
		for (int id : new int[] { R.id.r_dlg_title, R.id.r_dlg_content, R.id.r_dlg_urlbutton, R.id.r_dlg_exitbutton,
				R.id.r_dlg_closebutton }) {
			Drawable d = ((ImageView) game.findViewById(id)).getDrawable();
			// Buttons hold a StateListDrawable; the empty state set picks its default image, whose
			// resource is then named.
			if (d instanceof StateListDrawable) {
				d = shadowOf((StateListDrawable) d).getDrawableForState(new int[0]);
			}
			// Drawables built from a resource report its id; the offer's bitmap has none, so it
			// prints as [offer image].
			int res = shadowOf(d).getCreatedFromResId();
			seen += " " + (res > 0 ? game.getResources().getResourceEntryName(res) : "[offer image]");
		}
		System.out.println(seen);
	}

	@Test
	public void play() throws Exception {
		// http.proxyPort must be set, since its Integer is unboxed to int; it is also the port the
		// app's requests reach, as PromoServer notes.
		PromoServer server = new PromoServer(Path.of("stubs/server/promo"), Integer.getInteger("http.proxyPort"));
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		FeaturedHelper helper = FeaturedHelper.getInstance();
		// Polls up to 200 times 50 ms, about 10 seconds, then carries on even with no offer.
		for (int i = 0; i < 200 && !helper.isFeaturedDataReady(); i++) {
			Thread.sleep(50);
		}
		System.out.println("offer: " + helper.getFeaturedPackageName() + "; ads every " + Interstitial.INTERVAL
				+ " levels from " + String.join(", ", Interstitial.SEQUENCE));

		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.FEATURED_DIALOG);
		describeDialog(game, "exit dialog");
		game.findViewById(R.id.r_dlg_urlbutton).performClick();
		System.out.println("tap on the free button opens " + shadowOf(game).getNextStartedActivity().getDataString());

		// A new ads log entry after showInterstitial means an ad appeared; otherwise an open
		// content_panel is the pause dialog in its place, closed with its back button so the next
		// level starts clean.
		for (int level = 1; level <= 9; level++) {
			int ads = ShadowLog.getLogsForTag("ads").size();
			System.out.println("level " + level + " done");
			Interstitial.showInterstitial();
			if (ShadowLog.getLogsForTag("ads").size() > ads) {
				System.out.println("  " + ShadowLog.getLogsForTag("ads").get(ads).msg);
			} else if (game.findViewById(R.id.content_panel) != null) {
				describeDialog(game, "  pause dialog");
				game.findViewById(R.id.r_dlg_exitbutton).performClick();
			}
		}
		server.stop();
	}
}
