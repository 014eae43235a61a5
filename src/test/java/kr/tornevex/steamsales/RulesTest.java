/*
 * Checks pure logic without any screen. SortUtil gets four hand-built beans whose fields make
 * every order differ. The site parser reads the sale page served to the test, including the update
 * line taken from the page file's modification time, and its failure results are checked.
 */
package kr.tornevex.steamsales;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.tornevex.steamsales.beans.SteamBean;
import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.utils.SortUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the sale list and notifications rest on: sorting, the bean's number parsing and the
 * site parser.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a bean from display strings. A null current percent leaves only the best percent to
	 * fall back on.
	 */
	private static SteamBean bean(String title, String best, String current, String price, boolean dlc) {
		SteamBean bean = new SteamBean();
		bean.setTitle(title);
		bean.setBestDiscountPercent(best);
		bean.setDiscountPercent(current);
		bean.setDiscountPrice(price);
		bean.setIsDLC(dlc);
		return bean;
	}

	private static List<String> titles(List<SteamBean> beans) {
		List<String> titles = new ArrayList<String>();
		for (SteamBean bean : beans) {
			titles.add(bean.getTitle());
		}
		return titles;
	}

	@Test
	public void sortUtilOrdersByCurrentPercentTitleAndPriceAndFiltersDlc() {
		// Only banana has a current percent (-20%). The others fall back to their best percent:
		// cherry 75, Apple 50, Date 10.
		ArrayList<SteamBean> beans = new ArrayList<SteamBean>(Arrays.asList(
				bean("banana", "-90%", "-20%", "$9.99", false),
				bean("Apple", "-50%", null, "$12.50", true),
				bean("cherry", "-75%", null, "$2.00", false),
				bean("Date", "-10%", null, "$100.00", true)));

		// Sorting is descending by effective percent: cherry 75, Apple 50, banana 20, Date 10.
		// Banana's -90% best would have put it first, so the current percent wins.
		assertEquals(Arrays.asList("cherry", "Apple", "banana", "Date"), titles(SortUtil.sortDiscountPercent(beans)));
		// Titles compare ignoring case; a plain string order would put Date before banana.
		assertEquals(Arrays.asList("Apple", "banana", "cherry", "Date"), titles(SortUtil.sortTitle(beans)));
		// Prices compare as numbers, ascending; compared as text, $100.00 would come before
		// $12.50.
		assertEquals(Arrays.asList("cherry", "banana", "Apple", "Date"), titles(SortUtil.sortPrice(beans)));
		// Only DLC beans are kept, in input order.
		assertEquals(Arrays.asList("Apple", "Date"), titles(SortUtil.sortDLC(beans)));
		// No sort reorders the list passed in, so its first entry is still banana.
		assertEquals("banana", beans.get(0).getTitle());
	}

	@Test
	public void steamBeanParsesPercentWithBestAsFallbackAndDollarPrice() {
		// -20% parses to 20 once the minus and percent signs are dropped. With no current percent,
		// 90 comes from the best percent, and $4.99 parses to 4.99f.
		assertEquals(20, bean("a", "-90%", "-20%", "$4.99", false).getDiscountPercentForInteger());
		assertEquals(90, bean("a", "-90%", null, "$4.99", false).getDiscountPercentForInteger());
		assertEquals(4.99f, bean("a", "-90%", null, "$4.99", false).getDiscountPriceForFloat(), 0f);
	}

	@Test
	public void siteParserReadsTheSalePage() {
		// A null query reads the whole sale page; its first six entries are four games followed by
		// two DLC.
		ArrayList<SteamBean> beans = SiteParseController.getSteamSaleData(null);

		assertEquals(Arrays.asList(false, false, false, false, true, true),
				Arrays.asList(beans.get(0).isDLC(), beans.get(1).isDLC(), beans.get(2).isDLC(), beans.get(3).isDLC(), beans.get(4).isDLC(), beans.get(5).isDLC()));
		SteamBean harbor = beans.get(0);
		assertFalse(harbor.isBestPrice());
		// The first entry's current -75% is worse than its best -80%, so it is not at best price
		// and carries a compare price.
		assertEquals("-80%", harbor.getBestDiscountPercent());
		assertEquals("-75%", harbor.getDiscountPercent());
		assertEquals("$5.49", harbor.getComparePrice());
		assertEquals(1200, harbor.getId());
		assertEquals("http://sales-tracker.example/images/steam/app_1200.jpg", harbor.getImageUrl());
		// The second entry is at its best price, so it has no current percent and no compare
		// price.
		assertTrue(beans.get(1).isBestPrice());
		assertNull(beans.get(1).getDiscountPercent());
		assertNull(beans.get(1).getComparePrice());
		assertEquals(2050, beans.get(3).getId());

		// The expected update line uses the page file's modification time cut to whole minutes, so
		// 12:34:56.789 becomes 12:34:00 in the default locale.
		long changed = new File("stubs/site/sales.txt").lastModified() / 60000 * 60000;
		assertEquals("Maybe update " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(changed)),
				SiteParseController.getUpdateTime());
	}

	@Test
	public void siteParserGivesEmptyResultsWhenAFetchFails() {
		// When a fetch fails, the list comes back empty and the countdown comes back as an empty
		// string.
		assertTrue(SiteParseController.getSteamSaleData("not encoded").isEmpty());
		assertEquals("", SiteParseController.getDiscountCountdown(Host.context(), "http://store.steampowered.com/app/9999/"));
	}
}
