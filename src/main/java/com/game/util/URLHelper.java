/*
 * Opens a URL by sending an ACTION_VIEW intent from a statically stored Activity; init must run
 * before openURL, or it throws NullPointerException.
 */
package com.game.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class URLHelper {
	private static Activity	_activity;

	public static void init(Activity activity) {
		_activity = activity;
	}

	/**
	 * market:// 或 http 链接, 交给系统打开
	 */
	public static void openURL(String url) {
		_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
