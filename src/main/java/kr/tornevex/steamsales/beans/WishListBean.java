/*
 * A wishlist entry that converts to and from a JSONObject with five fixed keys, so a list of
 * entries can be stored as one JSON string.
 */
package kr.tornevex.steamsales.beans;

import org.json.JSONObject;

public class WishListBean {
	public int id;
	public String gameLogo;
	public String name;
	public String storePageLink;
	public String price;

	/**
	 * Returns null if any put throws, so callers get either a complete object or nothing.
	 */
	public JSONObject getJSONObject() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id", id);
			json.put("gameLogo", gameLogo);
			json.put("name", name);
			json.put("storePageLink", storePageLink);
			json.put("price", price);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}

		return json;
	}

	/**
	 * Reads the keys in order. A missing or mistyped key stops reading at that key, leaves the
	 * later fields unchanged, and the error is only logged.
	 */
	public void setJSONObject(JSONObject json) {
		try {
			id = json.getInt("id");
			gameLogo = json.getString("gameLogo");
			name = json.getString("name");
			storePageLink = json.getString("storePageLink");
			price = json.getString("price");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
