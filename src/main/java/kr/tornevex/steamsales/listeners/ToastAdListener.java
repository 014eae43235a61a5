package kr.tornevex.steamsales.listeners;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows each banner event as a short toast.
 */
public class ToastAdListener extends AdListener {
	private Context context;

	public ToastAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onAdLoaded() {
		show("onAdLoaded()");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		show("onAdFailedToLoad(" + errorCode + ")");
	}

	@Override
	public void onAdOpened() {
		show("onAdOpened()");
	}

	@Override
	public void onAdClosed() {
		show("onAdClosed()");
	}

	@Override
	public void onAdLeftApplication() {
		show("onAdLeftApplication()");
	}

	private void show(String event) {
		Toast.makeText(context, event, Toast.LENGTH_SHORT).show();
	}
}
