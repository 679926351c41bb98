/*
 * Closes a Closeable for finally blocks, ignoring null and swallowing any exception from close.
 */
package com.game.util;

import java.io.Closeable;

public class IOUtil {
	public static void closeQuiet(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// 忽略
		}
	}
}
