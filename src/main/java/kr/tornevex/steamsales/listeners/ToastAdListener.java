/*
 * Turns each failed ad load into a short toast that carries the numeric error code, so error code
 * 3 shows "onAdFailedToLoad(3)".
 */
package kr.tornevex.steamsales.listeners;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner's failed loads as a short toast.
 */
public class ToastAdListener extends AdListener {
	private Context context;

	public ToastAdListener(Context context) {
		this.context = context;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Toast.makeText(context, "onAdFailedToLoad(" + errorCode + ")", Toast.LENGTH_SHORT).show();
	}
}
