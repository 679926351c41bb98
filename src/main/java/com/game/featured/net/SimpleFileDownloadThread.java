/*
 * Queues on the SimpleHttpThread worker a GET whose bytes reach the observer only if their MD5
 * matches md5Digest.
 */
package com.game.featured.net;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SimpleFileDownloadThread extends SimpleHttpThread {

	/**
	 * 下载到内存; 只有数据的 MD5 等于 md5Digest 才算成功
	 */
	public void downloadFileToMemoryAsync(final String url,
			final String md5Digest, final SimpleFileDownloadObserver observer,
			boolean atFront) {
		enqueue(new Runnable() {
			@Override
			public void run() {
				byte[] data = request(url, null);
				// Case is ignored, so an upper-case digest matches; a failed request counts as
				// failure too.
				boolean success = data != null && md5Digest.equalsIgnoreCase(md5Hex(data));
				observer.onAsyncFileDownloadComplete(success, success ? data : null);
			}
		}, atFront);
	}

	private static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			// %032x keeps leading zeros, so a digest starting with byte 0x00 still yields 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return null;
		}
	}
}
