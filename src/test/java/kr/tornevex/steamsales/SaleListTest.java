/*
 * Drives the sale list screen through Robolectric: launch, spinner sorting and filtering, search,
 * refresh, per-row countdowns, and the screens a row opens. Host's helpers idle the main looper
 * until the adapter has rows or the no-record text shows. Loading and countdown lookups finish off
 * the main thread, so checks after a user action first wait for the adapter contents that action
 * produces.
 */
package kr.tornevex.steamsales;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kr.tornevex.steamsales.beans.SteamBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaleListTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Each title is followed by a semicolon, as in "A;B;", so a whole order compares as one string
	 * and startsWith can match the leading title.
	 */
	private static String titles(ListAdapter adapter) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.append(((SteamBean) adapter.getItem(i)).getTitle()).append(';');
		}
		return titles.toString();
	}

	/** Picks "by title" on the spinner and waits for the list to show that order. */
	private static ListView sortByTitle(SteamActivity activity) throws InterruptedException {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(1);
		// Spinner position 1 is the title order. The test waits rather than asserting at once, so
		// a new adapter that arrives later still passes.
		Host.waitFor(() -> titles(list.getAdapter()).startsWith("Amber Skies;"));
		return list;
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row with no recycled view, so the row reflects the adapter's current item
		// at that position.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void launcherShowsTheSaleListGamesThenDlc() throws Exception {
		SteamActivity activity = Host.launch();
		ListView list = (ListView) activity.findViewById(R.id.listview);

		assertTrue(text(activity.getWindow().getDecorView(), R.id.text_update_date).startsWith("Updated: Maybe update "));
		// This is the parser's order: four games, then the two DLC entries.
		assertEquals("Harbor Lights;Iron Orchard;Amber Skies;Quiet Valley Bundle;Harbor Lights: Deep Water;Iron Orchard Soundtrack;",
				titles(list.getAdapter()));
		View harbor = row(list, 0);
		assertEquals("-80%", text(harbor, R.id.text_discount_pct));
		assertEquals("$19.99", text(harbor, R.id.text_original_price));
		// The original price is struck through by the paint flag, not by its text.
		assertTrue((((TextView) harbor.findViewById(R.id.text_original_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("$4.00", text(harbor, R.id.text_discount_price));
		assertEquals("-75%", text(harbor, R.id.text_current_discount_pct));
		// The current -75% is worse than the best -80%, so the current percent gets the
		// worse-price color and the compare block shows current prices.
		assertEquals(activity.getResources().getColor(R.color.worse_price),
				((ColorDrawable) harbor.findViewById(R.id.text_current_discount_pct).getBackground()).getColor());
		assertEquals("$5.49", text(harbor, R.id.text_compare_price));
		assertEquals("$5.00", text(harbor, R.id.text_current_discount_price));
		View orchard = row(list, 1);
		assertEquals("-50%", text(orchard, R.id.text_current_discount_pct));
		// The second entry has no compare price, so the whole compare block is gone rather than
		// left blank.
		assertEquals(View.GONE, orchard.findViewById(R.id.layout_compare_price).getVisibility());
	}

	@Test
	public void bannerFailureReachesToastAdListenerAndScreensReachTheTracker() throws Exception {
		ActivityController<SteamActivity> controller = Robolectric.buildActivity(SteamActivity.class).setup();
		// The banner's failed load must reach the toast with error code 3 before the screen is
		// paused and stopped.
		Host.waitFor(() -> "onAdFailedToLoad(3)".equals(ShadowToast.getTextOfLatestToast()));
		controller.pause().stop();
		// The tracker writes each screen start and stop to the log under its tag, so the log is
		// what the test reads; exactly one start and one stop are expected.
		List<String> tracked = ShadowLog.getLogsForTag("EasyTracker").stream().map(log -> log.msg).collect(Collectors.toList());
		assertEquals(Arrays.asList("activityStart SteamActivity", "activityStop SteamActivity"), tracked);
	}

	@Test
	public void spinnerSortsByTitleAndFiltersDlc() throws Exception {
		SteamActivity activity = Host.launch();
		ListView list = sortByTitle(activity);
		assertEquals("Amber Skies;Harbor Lights;Harbor Lights: Deep Water;Iron Orchard;Iron Orchard Soundtrack;Quiet Valley Bundle;",
				titles(list.getAdapter()));
		((Spinner) activity.findViewById(R.id.spinner_sort)).setSelection(3);
		// Position 3 keeps only the DLC entries, and a count of 2 shows the filter has been
		// applied.
		Host.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Harbor Lights: Deep Water;Iron Orchard Soundtrack;", titles(list.getAdapter()));
	}

	@Test
	public void searchOpensAListForTheTermPrefilledNextTime() throws Exception {
		SteamActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.action_search);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("iron orchard");
		// Submitting the dialog starts a new SteamActivity for the term; idling runs the click's
		// work before the started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		SteamActivity search = Host.start(shadowOf(activity).getNextStartedActivity());
		ListView list = Host.waitForList(search);
		// Matching ignores case, so the lower-case term finds both titles.
		assertEquals("Iron Orchard;Iron Orchard Soundtrack;", titles(list.getAdapter()));
		// The header line ends with the term upper-cased in quotes.
		assertTrue(text(search.getWindow().getDecorView(), R.id.text_update_date).endsWith(" - \"IRON ORCHARD\""));
		shadowOf(search).clickMenuItem(R.id.action_search);
		// Reopening search prefills the term exactly as it was typed, not upper-cased.
		assertEquals("iron orchard", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	@Test
	public void searchWithoutMatchShowsNoRecord() throws Exception {
		// The query extra is passed as given, with plus signs for spaces. Nothing matches, so the
		// wait ends on the no-record text.
		Intent intent = new Intent(Host.context(), SteamActivity.class).putExtra("query", "no+such+game");
		SteamActivity activity = Host.start(intent);
		Host.waitForList(activity);
		assertTrue(activity.findViewById(R.id.text_no_record).isShown());
	}

	@Test
	public void refreshResetsTheSortAndLoadsAgain() throws Exception {
		SteamActivity activity = Host.launch();
		ListView list = sortByTitle(activity);
		// The sorted adapter is kept so the wait can tell when refresh has swapped in a new one.
		ListAdapter sorted = list.getAdapter();

		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		Host.waitFor(() -> list.getAdapter() != sorted && list.getAdapter().getCount() == 6);
		// Refresh puts the spinner back on its first entry and the list back in the default order.
		assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner_sort)).getSelectedItemPosition());
		assertTrue(titles(list.getAdapter()).startsWith("Harbor Lights;Iron Orchard;"));
	}

	@Test
	public void rowShowsItsStorePageCountdownFetchedOnce() throws Exception {
		ListView list = (ListView) Host.launch().findViewById(R.id.listview);
		View first = row(list, 0);
		// The countdown fills in only after a background lookup of the row's store page.
		Host.waitFor(() -> text(first, R.id.txt_discount_countdown).length() > 0);
		assertEquals("Offer ends December 31, 6:00 PM UTC", text(first, R.id.txt_discount_countdown));
		// A second, freshly built row for the same item shows the text without any wait, so the
		// lookup's result is kept for the item.
		assertEquals("Offer ends December 31, 6:00 PM UTC", text(row(list, 0), R.id.txt_discount_countdown));
	}

	@Test
	public void countdownsThatFinishAfterAFilterStayWithTheirOwnItems() throws Exception {
		// The paused executor holds every AsyncTask until runAll, so the test chooses exactly when
		// loading and lookups run.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		SteamActivity activity = Robolectric.buildActivity(SteamActivity.class).setup().get();
		// Runs the sale-list load; waitForList then idles the main looper so the result reaches
		// the list.
		background.runAll();
		ListView list = Host.waitForList(activity);
		// Building every row starts one countdown lookup per item.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			row(list, i);
		}
		// Finishes every lookup; their results are now queued for the main thread but not yet
		// delivered.
		background.runAll();
		// "DLC only" is picked while the finished lookups still wait for the main thread.
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_sort);
		// The listener is called directly so the filter takes effect before the queued countdown
		// results are delivered.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// After the DLC filter, each countdown must land on the item it was looked up for, not on
		// whatever item now sits at that row.
		assertEquals("Offer ends December 26, 6:00 PM UTC", text(row(list, 0), R.id.txt_discount_countdown));
		assertEquals("Offer ends December 27, 6:00 PM UTC", text(row(list, 1), R.id.txt_discount_countdown));
	}

	@Test
	public void tapOnASortedRowOpensThatRowsLink() throws Exception {
		SteamActivity activity = Host.launch();
		ListView list = sortByTitle(activity);
		// The tapped row is first in title order, so its link must come from the sorted list, not
		// from the original first item.
		list.performItemClick(row(list, 0), 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://store.steampowered.com/app/1420/", opened.getStringExtra("link"));
		SteamWebViewActivity page = Host.start(opened);
		// The web view screen loads the link extra unchanged.
		assertEquals("http://store.steampowered.com/app/1420/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void logoAndGraphTapsShowBigImages() throws Exception {
		SteamActivity activity = Host.launch();
		View first = row((ListView) activity.findViewById(R.id.listview), 0);
		first.findViewById(R.id.img_game_logo).performClick();
		Intent logo = shadowOf(activity).getNextStartedActivity();
		// A logo tap passes the row's header image URL in the imageUrl extra; a graph tap passes
		// the graph image URL.
		assertEquals("http://cdn4.steampowered.com/v/gfx/apps/1200/header_292x136.jpg", logo.getStringExtra("imageUrl"));
		first.findViewById(R.id.img_discount_graph).performClick();
		assertEquals("http://sales-tracker.example/images/graphs/app_1200_300x60.png",
				shadowOf(activity).getNextStartedActivity().getStringExtra("imageUrl"));

		ShowBigDiscountGraphActivity big = Host.start(logo);
		ImageView image = (ImageView) big.findViewById(R.id.img_big_graph);
		Host.waitFor(() -> image.getDrawable() != null);
		// A width of 292 shows the logo image itself was decoded and set.
		assertEquals(292, image.getDrawable().getIntrinsicWidth());
		// A tap anywhere on the full-screen layout closes the screen.
		big.findViewById(R.id.layout_all_view).performClick();
		assertTrue(big.isFinishing());
	}
}
