/*
 * Fetches pages over HTTP and scrapes them with Jsoup: the sales listing into SteamBean lists, a
 * Steam wishlist into JSON saved to preferences, and a store page's discount countdown text.
 * requestGet is the single fetch path, and each caller parses the string it returns.
 * getSteamSaleData also records the page's "Sales as of" time in the static updateCalendar, which
 * getUpdateTime formats, so getUpdateTime needs an earlier parse that found a header time. Errors
 * are logged and produce empty or partial results instead of exceptions.
 */
package kr.tornevex.steamsales.controllers;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.tornevex.steamsales.beans.SteamBean;
import kr.tornevex.steamsales.beans.WishListBean;
import kr.tornevex.steamsales.consts.StringConst;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SiteParseController {
	/**
	 * Shared static state written only by getSteamSaleData; null until a header time has been
	 * parsed.
	 */
	public static Calendar updateCalendar;

	public static ArrayList<SteamBean> getSteamSaleData(String searchKeyword) {
		ArrayList<SteamBean> itemList = new ArrayList<SteamBean>();
		try {
			String url;
			// A null or empty keyword loads the main listing; otherwise the keyword is appended to
			// the search path as it stands.
			if (TextUtils.isEmpty(searchKeyword)) {
				url = StringConst.STEAMSALE_URL;
			} else {
				url = StringConst.STEAMSALE_URL + "/search.php?term=" + searchKeyword;
			}
			Document doc = Jsoup.parse(requestGet(url));
			
			//update time
			String lastUpdateTime = "";
			
			Element header = doc.getElementById("leftcol_content_header");

			if (header != null) {
				lastUpdateTime = header.ownText();
			}
			
			// A header of "Sale Search" carries no time, so it is skipped and updateCalendar keeps
			// its previous value.
			if (!TextUtils.isEmpty(lastUpdateTime) && !"Sale Search".equals(lastUpdateTime) ) {
				// After the prefix is removed, the header must be an abbreviated month, day, year,
				// 12-hour time, AM/PM marker and zone, parsed with English month names; any other
				// shape throws and ends the whole parse.
				SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy h:mm a z", Locale.US);
				Date date = format.parse(lastUpdateTime.replaceAll("Sales as of ", ""));
				updateCalendar = Calendar.getInstance();
				updateCalendar.setTimeInMillis(date.getTime());
			}
			
			// The attribute-equality selectors match class strings exactly, so "tab_row" rows are
			// games and "tab_row dlc" rows are DLC. Games come before all DLC in the result, and
			// an exception on any row returns only the rows added so far.
			Element list = doc.getElementById("leftcol_content");
			Elements gameElements = list.select("div[class=tab_row]");
			for (Element game : gameElements) {
				itemList.add(parseSteamBean(game, false));
			}

			Elements dlcElements = list.select("div[class=tab_row dlc]");
			for (Element game : dlcElements) {
				itemList.add(parseSteamBean(game, true));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return itemList;
	}
	
	public static String getUpdateTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return "Maybe update " + format.format(updateCalendar.getTime());
	}
	
	/**
	 * Each get(0) throws if its element is missing, and the exception reaches the caller's
	 * handler. The image src values are prefixed with the base URL, so they are treated as
	 * relative paths.
	 */
	public static SteamBean parseSteamBean(Element element, boolean isDlc) {
		SteamBean bean = new SteamBean();

		bean.setIsDLC(isDlc);

		bean.setTitle(element.select("h4").get(0).ownText());

		bean.setImageUrl(StringConst.STEAMSALE_URL
				+ element.select("div[class=tab_item_img] img[src]").attr("src"));

		bean.setBestDiscountPercent(element.select("div[class=discount_pct]").get(0).ownText());
		bean.setOriginalPrice(element.select("div[class=discount_original_price]").get(0).ownText());
		bean.setBestDiscountPrice(element.select("div[class=discount_final_price]").get(0).ownText());
		bean.setDiscountGraphImageUrl(StringConst.STEAMSALE_URL
				+ element.select("div[class=tab_graph] img[src]").attr("src"));

		bean.setLink(element.select("div[class=tab_overlay] a[href]").attr("href"));

		String linkName = element.select("div[class=tab_overlay] a[name]").attr("name");

		// An anchor name such as "app_570" gives id 570, and "sub_45" gives 45.
		if (linkName.contains("app_")) {
			bean.setId(Integer.parseInt(linkName.replaceAll("app_", "")));
		}

		if (linkName.contains("sub_")) {
			bean.setId(Integer.parseInt(linkName.replaceAll("sub_", "")));
		}

		// A "meh" discount marks the row as not the best price, and its percent goes into
		// discountPercent, which getDiscountPercentForInteger prefers.
		if (element.select("div[class=tab_discount discount_pct meh]").size() > 0) {
			bean.setIsBestPrice(false);
			bean.setDiscountPercent(element.select("div[class=tab_discount discount_pct meh]").get(0).ownText());
		}

		if (element.select("div[class=tab_price] span[class=price meh]").size() > 0) {
			bean.setComparePrice(element.select("div[class=tab_price] span[class=price meh]").get(0).ownText());
		}

		// The exact class match means this selects only a span whose class is "price", never the
		// "price meh" span read above.
		if (element.select("div[class=tab_price] span[class=price]").size() > 0) {
			bean.setDiscountPrice(element.select("div[class=tab_price] span[class=price]").get(0).ownText());
		}

		if (element.select("div[class=tab_price] span[class=discount_original_price]").size() > 0) {
			bean.setDiscountOriginalPrice(element.select("div[class=tab_price] span[class=discount_original_price]")
					.get(0).ownText());
		}

		return bean;
	}

	/**
	 * A blocking HTTP/1.1 GET with 45-second connect and read timeouts. It returns "" on any
	 * failure; Jsoup parses that into an empty document, so the caller's getElementById returns
	 * null and its next select throws into the caller's catch.
	 */
	public static String requestGet(String pageUrl) {
		String response_value = "";

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpConnectionParams.setSoTimeout(params, 45000);
		HttpConnectionParams.setConnectionTimeout(params, 45000);

		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI(pageUrl));

			HttpResponse response = httpClient.execute(httpGet);

			HttpEntity entity = response.getEntity();

			if (httpClient != null) {
				httpClient.getConnectionManager().closeExpiredConnections();
			}
			response_value = EntityUtils.toString(entity);

		} catch (Exception exception) {
			httpGet.abort();
			exception.printStackTrace();
			response_value = "";
		} finally {
			// A new client is built for each call and shut down here, after the body has already
			// been read into a string.
			httpClient.getConnectionManager().shutdown();
		}

		return response_value;
	}

	/**
	 * Replaces the stored wishlist JSON with the rows under wishlist_items. If anything fails,
	 * nothing is stored and the earlier value remains.
	 */
	public static void getWishListIds(Context context, String url) {
		try {

			Document doc = Jsoup.parse(requestGet(url));
			JSONArray listArray = new JSONArray();
			Element list = doc.getElementById("wishlist_items");

			Elements gameElements = list.select(".wishlistRow");
			for (Element game : gameElements) {

				WishListBean bean = new WishListBean();

				// A row id such as "game_440" gives 440, and that number also builds the store
				// link below.
				bean.id = Integer.parseInt(game.attr("id").replaceAll("game_", ""));

				bean.gameLogo = game.select("div[class=gameLogo] img[src]").attr("src");

				bean.name = game.select("h4").get(0).ownText();

				bean.storePageLink = "http://store.steampowered.com/app/" + bean.id;
				
				// When a row has no plain price div, the discounted final price is used instead.
				if (game.select("div[class=price]").size() == 0) {
					bean.price = game.select("div[class=discount_final_price]").get(0).ownText();
				} else {
					bean.price = game.select("div[class=price]").get(0).ownText();
				}

				listArray.put(bean.getJSONObject());

			}
			PreferenceUtil.instance(context).setWishListIds(listArray.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text of the first countdown paragraph on the page, or "" when the fetch fails or
	 * no such paragraph exists.
	 */
	public static String getDiscountCountdown(Context context, String link) {
		String discountCountdown = "";
		try {
			discountCountdown = Jsoup.parse(requestGet(link)).select("p[class=game_purchase_discount_countdown]").get(0).ownText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return discountCountdown;
	}
}
