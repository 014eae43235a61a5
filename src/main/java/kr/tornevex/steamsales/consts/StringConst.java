/*
 * Holds the sales site base URL and an action name for sale comparison.
 */
package kr.tornevex.steamsales.consts;

public class StringConst {
	public static final String STEAMSALE_URL = "http://sales-tracker.example/";
	
	public static final String ACTION_COMPARE_SALE = "kr.tornevex.steamsales.comparesale";
}
