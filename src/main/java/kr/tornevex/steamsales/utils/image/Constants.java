/*
 * Shared log tag, logging switch, and the Honeycomb API level.
 */
package kr.tornevex.steamsales.utils.image;

public interface Constants {
	String LOGTAG = "UrlImageViewHelper";

	int HONEYCOMB = 11;
	final boolean LOG_ENABLED = false;
}
