/*
 * Stand-in for the ad SDK's banner view: a plain, empty view. There is no ad server here, so every
 * load is answered as an ad service answers when it has no ad to give: the listener is told that
 * the load failed, with the no-fill reason code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}
}
