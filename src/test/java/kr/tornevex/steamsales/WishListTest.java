/*
 * Covers the wish list from sign-in to use. Tests cover signing in through a web view that scrapes
 * the wish-list link from the page body, and refetching it from settings. They also cover
 * scheduling the daily check from the picked time and listing the stored entries with their store
 * links. The web view's page events and console messages are fired by hand through its shadow's
 * clients. storedEntries reads the stored wish list as a JSON array and counts its entries.
 */
package kr.tornevex.steamsales;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import kr.tornevex.steamsales.utils.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WishListTest {
	/**
	 * Loading and then finishing this page makes the sign-in screen inject a script that logs the
	 * page body.
	 */
	private static final String STOREFRONT = "https://store.steampowered.com/mobilestorefront";

	private static int storedEntries() throws Exception {
		return new JSONArray(PreferenceUtil.instance(Host.context()).getWishListIds()).length();
	}

	@Test
	public void settingsWithoutWishListSignsInAndStoresTheWishList() throws Exception {
		SettingActivity settings = Host.start(new Intent(Host.context(), SettingActivity.class));
		// Settings with no stored wish-list link starts sign-in for a result at once.
		ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
		GetWishListWebViewActivity webActivity = Host.start(signIn.intent);
		WebView webView = (WebView) webActivity.findViewById(R.id.webview);
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("steamcommunity.com//mobilelogin"));
		shadowOf(webView).pushEntryToHistory("https://steamcommunity.com/login/help");
		shadowOf(webView).pushEntryToHistory("https://steamcommunity.com/login");
		// With history behind it, Back goes back one page in the web view and the key is consumed
		// instead of closing the screen.
		assertTrue(webActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		// The storefront is seen as a loaded resource and then as a finished page; only after that
		// does the screen ask for the body through console.log.
		shadowOf(webView).getWebViewClient().onLoadResource(webView, STOREFRONT);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, STOREFRONT);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:console.log('HTMLBODY'"));
		// The body arrives as a console message prefixed with HTMLBODY. The wish-list link is
		// taken from the anchor inside the element with the wishlist button id.
		shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("HTMLBODY<div id=\"secondary_actions_scndnav_wishlist_btn\"><a href=\""
				+ Host.WISH_LIST_URL + "\">Wishlist</a></div>", STOREFRONT, 1, ConsoleMessage.MessageLevel.LOG));
		// Storing the link and fetching the list complete off the main thread, and the screen
		// finishes afterwards.
		Host.waitFor(webActivity::isFinishing);

		assertEquals(Host.WISH_LIST_URL, PreferenceUtil.instance(Host.context()).getWishListURL());
		assertEquals(3, storedEntries());
		assertEquals(Host.context().getString(R.string.term_get_wish_list), ShadowToast.getTextOfLatestToast());
		// Feeding the sign-in result back makes settings show its main layout.
		shadowOf(settings).receiveResult(signIn.intent, shadowOf(webActivity).getResultCode(), null);
		assertTrue(settings.findViewById(R.id.layout_setting_view).isShown());
	}

	@Test
	public void settingsRefetchesTheWishListAndSchedulesTheDailyCheck() throws Exception {
		PreferenceUtil.instance(Host.context()).setWishListURL(Host.WISH_LIST_URL);
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		// A link is stored but nothing has been fetched yet, so the message shows and the
		// notification block stays hidden.
		assertTrue(settings.findViewById(R.id.text_msg).isShown());
		View noti = settings.findViewById(R.id.layout_setting_noti);
		assertEquals(View.GONE, noti.getVisibility());

		settings.findViewById(R.id.btn_get_wishlist).performClick();
		// The message hides once the refetch completes.
		Host.waitFor(() -> !settings.findViewById(R.id.text_msg).isShown());
		assertEquals(3, storedEntries());
		settings.findViewById(R.id.check_enable_noti).performClick();
		assertEquals(View.VISIBLE, noti.getVisibility());
		TimePicker timePicker = (TimePicker) settings.findViewById(R.id.timepicker);
		// With no time stored, the picker starts at hour 19.
		assertEquals(19, (int) timePicker.getCurrentHour());
		timePicker.setCurrentHour(8);
		timePicker.setCurrentMinute(30);
		// The time and alarm are read only after the screen is destroyed, since they are saved as
		// it closes.
		controller.pause().stop().destroy();

		// Stored as hour:minute, with no zero padding on the hour.
		assertEquals("8:30", PreferenceUtil.instance(Host.context()).getNotiTime());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The alarm is set for 8:30 and repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	@Test
	public void wishListScreenListsStoredEntriesAndOpensTheirStorePage() throws Exception {
		Host.storeWishList();
		SettingActivity settings = Host.start(new Intent(Host.context(), SettingActivity.class));
		settings.findViewById(R.id.btn_show_wishlist).performClick();
		Activity wishList = Host.start(shadowOf(settings).getNextStartedActivity());

		ListView list = (ListView) wishList.findViewById(R.id.listview);
		// All three stored entries are listed, and the first row shows that entry's name and
		// price.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Iron Orchard", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
		assertEquals("$15.00", ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
		row.performClick();
		Intent page = shadowOf(wishList).getNextStartedActivity();
		assertEquals(SteamWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Tapping a row opens the in-app web view on that item's store page, with no trailing
		// slash.
		assertEquals("http://store.steampowered.com/app/1310", page.getStringExtra("link"));
	}
}
