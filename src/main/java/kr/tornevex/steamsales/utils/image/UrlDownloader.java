/*
 * Pluggable URL fetcher that reports whether it handles a URL, sends a stream to the callback or
 * runs errorCallback, and says whether caching is allowed.
 */
package kr.tornevex.steamsales.utils.image;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
	public interface UrlDownloaderCallback {
		void onDownloadComplete(UrlDownloader downloader, InputStream in, String url);
	}
	
	boolean canDownloadUrl(String url);
	void download(Context context, String url, String cookie, UrlDownloaderCallback downloadComplete, Runnable errorCallback);
	boolean allowCache();
}
