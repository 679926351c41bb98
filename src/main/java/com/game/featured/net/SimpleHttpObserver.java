/*
 * Gets a request's result; success is true exactly when response is non-null.
 */
package com.game.featured.net;

public interface SimpleHttpObserver {
	void onAsyncHttpComplete(boolean success, byte[] response);
}
