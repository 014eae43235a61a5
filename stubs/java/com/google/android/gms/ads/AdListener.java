/*
 * Stand-in for the ad SDK's listener: the one banner event its stand-in banner sends, doing nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}
}
