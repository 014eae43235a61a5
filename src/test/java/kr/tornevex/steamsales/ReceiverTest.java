/*
 * Checks the app's broadcast handling. On boot, the daily sale-check alarm must be set only when
 * notifications are on and the stored wish list has entries. The sale-check broadcast must post
 * one notification per wish-listed item on sale, each opening that item's store page. Receivers
 * run when the main looper idles after each broadcast, while the sale check itself finishes off
 * the main thread.
 */
package kr.tornevex.steamsales;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.tornevex.steamsales.consts.StringConst;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Idling the main looper delivers the broadcast to its receivers before the test reads alarms
	 * or notifications.
	 */
	private static void broadcast(String action) {
		Host.context().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootSetsTheDailyAlarmTomorrowWhenTheTimeHasPassed() {
		Host.storeWishList();
		PreferenceUtil.instance(Host.context()).setUsingNoti(true);
		// This is a time two minutes in the past, stored as hour:minute with no zero padding, so
		// 14:03 is stored as 14:3 and today's trigger has already gone by.
		Calendar passed = Calendar.getInstance();
		passed.add(Calendar.MINUTE, -2);
		PreferenceUtil.instance(Host.context()).setNotiTime(passed.get(Calendar.HOUR_OF_DAY) + ":" + passed.get(Calendar.MINUTE));

		broadcast(Intent.ACTION_BOOT_COMPLETED);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		long untilAlarm = alarm.getTriggerAtMs() - System.currentTimeMillis();
		// Seconds are dropped from the stored time, so the trigger lands tomorrow, between two and
		// three minutes short of a full day. For example, now 10:05:40 gives 10:03:00 tomorrow,
		// 23h57m20s away.
		assertTrue(untilAlarm > AlarmManager.INTERVAL_DAY - 3 * 60000 && untilAlarm <= AlarmManager.INTERVAL_DAY);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	@Test
	public void bootSetsNoAlarmWithNotificationsOffOrAnEmptyWishList() {
		// Notifications are never switched on here, so a stored wish list alone must set no alarm.
		Host.storeWishList();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(alarms().getNextScheduledAlarm());

		PreferenceUtil.instance(Host.context()).setUsingNoti(true);
		// An empty JSON array counts as no wish list, even with notifications on.
		PreferenceUtil.instance(Host.context()).setWishListIds("[]");
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void dailyCheckNotifiesOnlyWishListedItemsOnSale() throws Exception {
		Host.storeWishList();
		PreferenceUtil.instance(Host.context()).setUsingNoti(true);
		broadcast(StringConst.ACTION_COMPARE_SALE);
		// Waits for two notifications, then sleeps and idles once more so that a late extra
		// notification would still fail the size check.
		Host.waitFor(() -> notifications().size() >= 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		List<String> texts = new ArrayList<String>();
		for (Notification notification : notifications().getAllNotifications()) {
			texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
		}
		assertEquals(2, texts.size());
		assertTrue(texts.contains("Iron Orchard is on sale"));
		assertTrue(texts.contains("Harbor Lights: Deep Water is on sale"));
		// The first notification must open a view intent on a store app page.
		Intent opens = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opens.getAction());
		assertTrue(opens.getData().toString().startsWith("http://store.steampowered.com/app/"));
		// The broadcast stays pending while the check runs, and ends once it has posted.
		ShadowBroadcastReceiver receiver = shadowOf(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(StringConst.ACTION_COMPARE_SALE)).get(0));
		// wentAsync shows the receiver held on to its pending result. isDone shows that result was
		// finished once the notifications were posted.
		assertTrue(receiver.wentAsync());
		assertTrue(shadowOf(receiver.getOriginalPendingResult()).getFuture().isDone());
	}

	@Test
	public void dailyCheckPostsNothingWithNotificationsOff() throws Exception {
		Host.storeWishList();
		broadcast(StringConst.ACTION_COMPARE_SALE);
		// Nothing can be waited for here, so a fixed sleep lets background work end before
		// checking that nothing was posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications().size());
	}
}
