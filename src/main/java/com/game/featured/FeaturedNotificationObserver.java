/*
 * Tests expect exactly one onPause as the pause dialog opens and one onResume as it closes.
 */
package com.game.featured;

/**
 * 游戏实现: 暂停对话框打开时 onPause, 关闭时 onResume
 */
public interface FeaturedNotificationObserver {
	void onPause();

	void onResume();
}
