/*
 * Returns reordered or filtered copies of a SteamBean list, and the caller's list is never
 * modified. Title, discount and price orders sort a copy with a comparator, and the DLC order is a
 * filter.
 */
package kr.tornevex.steamsales.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kr.tornevex.steamsales.beans.SteamBean;

public class SortUtil {

	public static ArrayList<SteamBean> sortTitle(ArrayList<SteamBean> list) {
		ArrayList<SteamBean> steamBeans = new ArrayList<SteamBean>();
		steamBeans.addAll(list);
		Collections.sort(steamBeans, new Comparator<SteamBean>() {

			@Override
			public int compare(SteamBean object1, SteamBean object2) {
				// Ignores case, so "apple" and "Apple" compare equal and keep their input order.
				return String.CASE_INSENSITIVE_ORDER.compare(object1.getTitle(), object2.getTitle());
			}

		});
		return steamBeans;
	}

	public static ArrayList<SteamBean> sortDiscountPercent(ArrayList<SteamBean> list) {
		ArrayList<SteamBean> steamBeans = new ArrayList<SteamBean>();
		steamBeans.addAll(list);
		Collections.sort(steamBeans, new Comparator<SteamBean>() {

			@Override
			public int compare(SteamBean object1, SteamBean object2) {
				int result = 0;
				// Equal discounts compare as 0; Collections.sort is stable, so ties keep their
				// relative order before the reverse.
				if (object1.getDiscountPercentForInteger() != object2.getDiscountPercentForInteger()) {
					result = object1.getDiscountPercentForInteger() > object2.getDiscountPercentForInteger() ? 1 : object1.getDiscountPercentForInteger() < object2.getDiscountPercentForInteger() ? -1 : 0;
				}
				return result;
			}

		});

		// The sort is ascending, so reversing it puts the highest discount first; for example 50a,
		// 75, 50b sorts to 50a, 50b, 75 and becomes 75, 50b, 50a.
		Collections.reverse(steamBeans);

		return steamBeans;
	}

	public static ArrayList<SteamBean> sortPrice(ArrayList<SteamBean> list) {
		ArrayList<SteamBean> steamBeans = new ArrayList<SteamBean>();
		steamBeans.addAll(list);
		Collections.sort(steamBeans, new Comparator<SteamBean>() {

			@Override
			public int compare(SteamBean object1, SteamBean object2) {
				int result = 0;
				// Ascending by discounted price, cheapest first, with no reverse.
				if (object1.getDiscountPriceForFloat() != object2.getDiscountPriceForFloat()) {
					result = object1.getDiscountPriceForFloat() > object2.getDiscountPriceForFloat() ? 1 : object1.getDiscountPriceForFloat() < object2.getDiscountPriceForFloat() ? -1 : 0;
				}
				return result;
			}
		});
		
		return steamBeans;
	}

	/**
	 * Filters instead of sorting: it keeps only DLC items, in input order.
	 */
	public static ArrayList<SteamBean> sortDLC(ArrayList<SteamBean> list) {
		ArrayList<SteamBean> steamBeans = new ArrayList<SteamBean>();

		for (SteamBean steamBean : list) {
			if (steamBean.isDLC()) {
				steamBeans.add(steamBean);
			}
		}

		return steamBeans;
	}
}
