package com.game.featured;

import android.app.Activity;

import java.util.HashMap;

public class Interstitial {

	private static int _index = 0;
	public static int INTERVAL = 2;
	// admob mm inmobi
	public static String[] SEQUENCE={"admob","mm"};

	private static Activity _activity;

	public static void init(Activity activity, String adid) {
		_activity = activity;
		addAd("admob", adid);

	}
	
	private static HashMap<String, IInterstitial> ADS = new HashMap<String, IInterstitial>();
	static {
		IInterstitial admob = new AdmobInterstitial();
		ADS.put(admob.name(), admob);
		
		IInterstitial mm = new MMediaInterstitial();
		ADS.put(mm.name(), mm);

		IInterstitial inmobi = new InmobiInterstitial();
		ADS.put(inmobi.name(), inmobi);
	}

	public static void addAd(String ad, String adid) {

		ADS.get(ad).init(_activity, adid);
	}

	public static void showInterstitial() {
		final int index = ++_index;
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (index % INTERVAL != 0)
					return;
				
				for (String c : SEQUENCE) {
					IInterstitial ad = ADS.get(c);
					if (ad == null)
						continue;
					if (ad.isready()) {
						ad.show();
						return;
					} else {
						ad.loadAd();
					}
				}
				FeaturedHelper.getInstance().showFeaturedDialogAtUIThread(FeaturedHelper.PAUSE_DIALOG);
			}
		});

	}

}
