package kr.tornevex.steamsales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host does: activities come from the manifest's launcher entry or from the
 * intents the app starts, and the main looper runs while the app's background work against the
 * stand-in site (stubs/site) finishes.
 */
final class Host {
	static final String WISH_LIST_URL = "http://steamcommunity.com/id/alice/wishlist";

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher activity, its sale list loaded. */
	static SteamActivity launch() throws Exception {
		SteamActivity activity = start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
		waitForList(activity);
		return activity;
	}

	static ListView waitForList(final Activity activity) throws InterruptedException {
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				|| activity.findViewById(R.id.text_no_record).isShown());
		return list;
	}

	/** Stores alice's wish list from the stand-in community site, as the sign-in leaves it. */
	static void storeWishList() {
		PreferenceUtil.instance(context()).setWishListURL(WISH_LIST_URL);
		SiteParseController.getWishListIds(context(), WISH_LIST_URL);
	}
}
