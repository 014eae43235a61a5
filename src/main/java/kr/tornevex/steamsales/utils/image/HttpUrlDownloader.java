/*
 * Accepts only http and https URLs, fetches them on the shared AsyncTask thread pool and hands the
 * open body stream to the callback on that same thread. The stream and connection close only after
 * the callback returns, so the callback must finish reading first.
 */
package kr.tornevex.steamsales.utils.image;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches http and https URLs on a background thread and hands the body to the callback there.
 */
public class HttpUrlDownloader implements UrlDownloader {

	@Override
	public boolean canDownloadUrl(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	@Override
	public void download(Context context, final String url, final String cookie, final UrlDownloaderCallback downloadComplete, final Runnable errorCallback) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					try {
						downloadComplete.onDownloadComplete(HttpUrlDownloader.this, in, url);
					} finally {
						in.close();
						connection.disconnect();
					}
				} catch (Exception e) {
					// Exceptions thrown by the completion callback itself also end up here and run
					// the error callback.
					errorCallback.run();
				}
			}
		});
	}

	@Override
	public boolean allowCache() {
		return true;
	}
}
