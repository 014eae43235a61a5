package kr.tornevex.steamsales.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads a URL's image into an ImageView off the main thread; a bitmap still held in the cache is
 * set at once, without a new request. A URL that fails leaves the view as it was.
 */
public final class UrlImageViewHelper {
	private static final SoftReferenceHashTable<String, Bitmap> cache = new SoftReferenceHashTable<String, Bitmap>();
	private static final UrlDownloader downloader = new HttpUrlDownloader();

	public static void setUrlDrawable(final ImageView imageView, final String url) {
		if (url == null || !downloader.canDownloadUrl(url)) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		downloader.download(imageView.getContext(), url, null, new UrlDownloader.UrlDownloaderCallback() {
			@Override
			public void onDownloadComplete(UrlDownloader urlDownloader, InputStream in, String downloadedUrl) {
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					log("Could not decode " + downloadedUrl);
					return;
				}
				if (urlDownloader.allowCache()) {
					cache.put(downloadedUrl, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}, new Runnable() {
			@Override
			public void run() {
				log("Could not load " + url);
			}
		});
	}

	private static void log(String message) {
		if (Constants.LOG_ENABLED) {
			Log.w(Constants.LOGTAG, message);
		}
	}
}
