/*
 * Tests FeaturedHelper against PromoServer serving stubs/server/promo on the http.proxyPort port.
 * setUp mounts external storage for the saved image and installs puzzlequest, so the server passes
 * over it and offers com.example.spacerun. The helper is one singleton for all tests, so init
 * clears its ready flag before re-initialising, and a previous test's offer cannot satisfy the
 * wait; count tallies the requests the server logged by a prefix of method, path and body.
 */
package com.game.featured;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import promo.PromoServer;

/** The featured offer, its image and dialog against the promo server's stand-in; the game has its first campaign, puzzlequest, installed. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedOfferTest {
	private static final Path CAMPAIGNS = Path.of("stubs/server/promo");
	/**
	 * Unboxed from a system property, so this class cannot load unless http.proxyPort is set.
	 */
	private static final int PORT = Integer.getInteger("http.proxyPort");
	private final FeaturedHelper helper = FeaturedHelper.getInstance();
	private Activity activity;
	private PromoServer server;

	@Before
	public void setUp() throws Exception {
		server = new PromoServer(CAMPAIGNS, PORT);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzlequest";
		shadowOf(activity.getPackageManager()).installPackage(installed);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void init(boolean waitForOffer) throws Exception {
		helper.setFeaturedDataReady(false);
		helper.init(activity, android.R.drawable.star_big_on);
		if (waitForOffer) {
			waitFor(helper::isFeaturedDataReady);
		}
	}

	private int count(String request) {
		return (int) server.requests.stream().filter(r -> r.startsWith(request)).count();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void theOfferIsTakenWithItsIntervalAndSequenceAndAReplyLackingAKeyIsIgnoredAndANewOfferWaitsForItsImage() throws Exception {
		init(true);
		assertEquals("com.example.spacerun", helper.getFeaturedPackageName());
		assertEquals("market://details?id=com.example.spacerun", helper.getFeaturedUrl());
		assertEquals("game", helper.getFeaturedType());
		// The same register reply also sets Interstitial's static INTERVAL and SEQUENCE.
		assertEquals(2, Interstitial.INTERVAL);
		assertArrayEquals(new String[] { "inmobi", "admob" }, Interstitial.SEQUENCE);

		// a reply lacking one of the four keys is ignored
		String reply = "{\"url\":\"http://other\",\"image\":\"http://promo.example/img/0.png\",\"package\":\"com.other\"";
		// Calls the HTTP callback directly, as if a register reply had just come back.
		helper.onAsyncHttpComplete(true, (reply + ",\"interval\":5,\"sequence\":[]}").getBytes("UTF-8"));
		assertEquals("com.example.spacerun", helper.getFeaturedPackageName());
		assertEquals("market://details?id=com.example.spacerun", helper.getFeaturedUrl());

		// a new offer is not ready while its image is still to come
		helper.onAsyncHttpComplete(true, (reply + ",\"type\":\"game\"}").getBytes("UTF-8"));
		// The complete reply is taken: readiness drops at once and waits for the new image.
		assertFalse(helper.isFeaturedDataReady());
	}

	@Test
	public void theImageIsCheckedAndSavedThenANewInitLoadsTheCopyWithNoDownload() throws Exception {
		init(true);
		// The saved copy sits in .featured on external storage; its length is polled because the
		// download and write happen in the background.
		File copy = new File(Environment.getExternalStorageDirectory(), ".featured/" + helper.getFeaturedImgFilename());
		waitFor(() -> copy.length() > 0);
		assertEquals(helper.getFeaturedImgMd5Digest() + ".png", copy.getName());

		init(true);
		// The second init used the saved copy, so the image was fetched only once across both.
		assertEquals(1, count("GET /img/"));
	}

	@Test
	public void anImageThatFailsItsMd5CheckLeavesTheOfferNotReady() throws Exception {
		Path dir = Files.createTempDirectory("promo");
		for (String file : new String[] { "campaigns.txt", "space.png", "puzzle.png" }) {
			Files.copy(CAMPAIGNS.resolve(file), dir.resolve(file));
		}
		server.stop();
		server = new PromoServer(dir, PORT);
		// The server named space.png by its MD5 at startup; overwriting it now serves puzzle.png's
		// bytes under that name, so the app's MD5 check fails.
		Files.copy(dir.resolve("puzzle.png"), dir.resolve("space.png"), StandardCopyOption.REPLACE_EXISTING);
		init(false);
		waitFor(() -> count("GET /img/") == 1);
		// Gives the failed download 300 ms to be handled before readiness is checked.
		Thread.sleep(300);
		assertFalse(helper.isFeaturedDataReady());
	}

	@Test
	public void theExitDialogShowsTheOfferReportsItOpensItsUrlExitsAndClosesOnTheSameCall() throws Exception {
		init(true);
		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.FEATURED_DIALOG);
		ImageView content = activity.findViewById(R.id.r_dlg_content);
		// The offer's own bitmap fills the content view, and a game-type offer gets the game
		// frame.
		assertSame(helper.getFeaturedBitmap(), ((BitmapDrawable) content.getDrawable()).getBitmap());
		ImageView title = activity.findViewById(R.id.r_dlg_title);
		assertEquals(R.drawable.featured_frame_game, shadowOf(title.getDrawable()).getCreatedFromResId());
		// Showing the dialog reports the offer with POST /show; the report goes out
		// asynchronously, hence the wait.
		waitFor(() -> count("POST /show {\"package\":\"com.example.spacerun\",\"type\":\"game\"") == 1);

		activity.findViewById(R.id.r_dlg_urlbutton).performClick();
		assertEquals(helper.getFeaturedUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(activity.findViewById(R.id.content_panel));

		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.FEATURED_DIALOG);
		activity.findViewById(R.id.r_dlg_exitbutton).performClick();
		// Robolectric only records the kill, so the test runs on.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		FeaturedHelperJNI.openFeaturedDialogJni(FeaturedHelper.FEATURED_DIALOG);
		// After the exit tap, a further open shows no dialog.
		assertNull(activity.findViewById(R.id.content_panel));
	}
}
