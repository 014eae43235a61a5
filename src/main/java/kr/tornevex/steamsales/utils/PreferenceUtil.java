/*
 * Typed getters and setters over the BasePreferenceUtil key-value store for the wish-list URL, the
 * wish-list JSON, the notification switch and the notification time. instance builds a new object
 * on each call.
 */
package kr.tornevex.steamsales.utils;

import android.content.Context;
import android.text.TextUtils;

import kr.tornevex.steamsales.bases.BasePreferenceUtil;

public final class PreferenceUtil extends BasePreferenceUtil {

	private static final String KEY_WISH_LIST_URL = "key_wish_list_url";
	private static final String KEY_WISH_LIST_IDS = "key_wish_list_ids_2";
	private static final String KEY_USING_NOTI = "key_using_noti";
	private static final String KEY_NOTI_TIME = "key_noti_time";
	
	public static PreferenceUtil instance(Context context) {
		return new PreferenceUtil(context);
	}

	public PreferenceUtil(Context context) {
		super(context);
	}
	
	public void setWishListURL(String str) {
		put(KEY_WISH_LIST_URL, str);
	}
	
	public String getWishListURL() {
		return get(KEY_WISH_LIST_URL);
	}
	
	public void setWishListIds(String wishListIds) {
		put(KEY_WISH_LIST_IDS, wishListIds);
	}
	
	public String getWishListIds(){
		// Returns "[]" when nothing is stored, so a JSONArray parse gives an empty list.
		return TextUtils.isEmpty(get(KEY_WISH_LIST_IDS)) ? "[]" : get(KEY_WISH_LIST_IDS);
	}
	
	public void setUsingNoti(boolean bool){
		put(KEY_USING_NOTI, bool);
	}
	
	public boolean isUsingNoti(){
		return get(KEY_USING_NOTI, false);
	}
	
	public void setNotiTime(String time){
		put(KEY_NOTI_TIME, time);
	}
	
	public String getNotiTime(){
		// Writes the "19:00" default back on the first read, so later reads and the scheduled
		// alarm use the same stored value.
		if(TextUtils.isEmpty(get(KEY_NOTI_TIME))){
			put(KEY_NOTI_TIME, "19:00");
		}
		return get(KEY_NOTI_TIME);
	}
	
}
