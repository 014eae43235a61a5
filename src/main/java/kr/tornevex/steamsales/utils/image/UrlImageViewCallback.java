/*
 * Called after an image loads into an ImageView; the last argument says whether it came from
 * cache.
 */
package kr.tornevex.steamsales.utils.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
	public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
