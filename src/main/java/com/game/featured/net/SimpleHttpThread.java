/*
 * Runs HTTP requests one at a time on this thread, taking queued Runnables from a blocking deque
 * in order, atFront ones first. init must run once to start it as a daemon, so it never keeps the
 * JVM from exiting. request does a GET, or a JSON POST when given a body, returning the whole
 * reply or null on any failure.
 */
package com.game.featured.net;

import com.game.util.IOUtil;
import com.game.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 一个线程依次处理请求队列; atFront 的请求排到队首
 */
public class SimpleHttpThread extends Thread {
	/**
	 * Unbounded, so enqueue never blocks or rejects, and it may be fed from any thread.
	 */
	private final LinkedBlockingDeque<Runnable>	_queue	= new LinkedBlockingDeque<Runnable>();

	public void init() {
		setDaemon(true);
		start();
	}

	public void postAsyncRequest(final String url, final String body,
			final SimpleHttpObserver observer, boolean atFront) {
		enqueue(new Runnable() {
			@Override
			public void run() {
				byte[] response = request(url, body);
				if (observer != null) {
					observer.onAsyncHttpComplete(response != null, response);
				}
			}
		}, atFront);
	}

	protected void enqueue(Runnable request, boolean atFront) {
		if (atFront) {
			// Two atFront requests run newest first, since each is pushed to the head.
			_queue.addFirst(request);
		} else {
			_queue.addLast(request);
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				_queue.take().run();
			}
		} catch (InterruptedException e) {
			// 线程结束
		}
	}

	/**
	 * POST body (null: GET), 返回应答的字节, 失败返回 null
	 */
	protected static byte[] request(String url, String body) {
		InputStream is = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream os = conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Only 200 counts as success; any other status, even 204, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			LogUtil.w("SimpleHttpThread", "request " + url + " failed", e);
			return null;
		} finally {
			IOUtil.closeQuiet(is);
		}
	}
}
