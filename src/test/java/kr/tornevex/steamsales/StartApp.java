package kr.tornevex.steamsales;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, in Robolectric, and prints what the sale list screen shows:
 * the header line, then each row's texts in order. Not one of the tests: run it through the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SteamActivity activity = Host.launch();
		System.out.println(((TextView) activity.findViewById(R.id.text_update_date)).getText());
		ListView list = (ListView) activity.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView countdown = (TextView) row.findViewById(R.id.txt_discount_countdown);
			Host.waitFor(() -> countdown.length() > 0);
			StringBuilder line = new StringBuilder();
			texts(row, line);
			System.out.println(line);
		}
	}

	private static void texts(View view, StringBuilder line) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			line.append(line.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), line);
			}
		}
	}
}
