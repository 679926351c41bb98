package com.game.featured;

public class FeaturedHelperJNI {
	/**
	 * 给jni来调用的
	 */
	public static void openFeaturedDialogJni(int dialogType) {
		FeaturedHelper.getInstance().showFeaturedDialogAtUIThread(dialogType);
	}
}
