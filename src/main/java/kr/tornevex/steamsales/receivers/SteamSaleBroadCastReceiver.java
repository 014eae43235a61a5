/*
 * Schedules a daily alarm after boot and, when that alarm fires, fetches the current sale list and
 * posts one notification for each sale item whose id matches a wish-list entry. Every onReceive
 * first rebuilds wishListBeans from the JSON stored in preferences. Both branches run only when
 * notifications are enabled and the wish list is non-empty. The alarm targets this same receiver
 * with ACTION_COMPARE_SALE, and that branch hands the fetch to an AsyncTask that reads the shared
 * wishListBeans in onPostExecute.
 */
package kr.tornevex.steamsales.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;

import kr.tornevex.steamsales.R;
import kr.tornevex.steamsales.beans.SteamBean;
import kr.tornevex.steamsales.beans.WishListBean;
import kr.tornevex.steamsales.consts.StringConst;
import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import org.json.JSONArray;

public class SteamSaleBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Starts at 900 and goes up after each posted notification, so several matches in one run get
	 * distinct ids instead of replacing one another.
	 */
	private int notifyId = 900;
	private Notification notification;
	private ArrayList<WishListBean> wishListBeans;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Runs before the action check so both branches see the current list; on a JSON error the
		// list keeps only the entries added before the failure.
		parseWishList(context);

		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (PreferenceUtil.instance(context).isUsingNoti() && wishListBeans.size() > 0) {
				Intent notiIntent = new Intent(context, SteamSaleBroadCastReceiver.class);
				notiIntent.setAction(StringConst.ACTION_COMPARE_SALE);

				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notiIntent, 0);
				// The stored value is "HH:mm", so "19:00" gives hour 19 and minute 0.
				String[] time = PreferenceUtil.instance(context).getNotiTime().split(":");

				Calendar currentTimeCalendar = Calendar.getInstance();
				Calendar notiTimeCalendar = Calendar.getInstance();
				notiTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
				notiTimeCalendar.set(Calendar.MINUTE, Integer.parseInt(time[1].replaceAll(":", "")));

				// Example: at 20:30 with a 19:00 setting the difference is negative, so the first
				// alarm moves to 19:00 the next day.
				long timeDiff = notiTimeCalendar.getTimeInMillis() - currentTimeCalendar.getTimeInMillis();

				// Today's notification time has already passed, so start tomorrow
				if (timeDiff < 0) {
					notiTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP with INTERVAL_DAY repeats at that wall-clock time every day, and each
				// firing delivers ACTION_COMPARE_SALE back here.
				am.setRepeating(AlarmManager.RTC_WAKEUP, notiTimeCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		} else if (intent.getAction().equals(StringConst.ACTION_COMPARE_SALE)) {
			if (PreferenceUtil.instance(context).isUsingNoti() && wishListBeans.size() > 0) {
				// The network parse runs off the main thread, and the matching happens in
				// onPostExecute; goAsync keeps the broadcast alive until then.
				new DownLoadSteamSale(context, goAsync()).execute();
			}
		}
	}

	/**
	 * Runs the site parse on a background thread and does the wish-list matching on the main
	 * thread in onPostExecute.
	 */
	private class DownLoadSteamSale extends AsyncTask<String, String, ArrayList<SteamBean>> {
		private Context context;
		private PendingResult pendingResult;

		public DownLoadSteamSale(Context context, PendingResult pendingResult) {
			this.context = context;
			this.pendingResult = pendingResult;
		}

		@Override
		protected ArrayList<SteamBean> doInBackground(String... unused) {
			return SiteParseController.getSteamSaleData(null);
		}

		@Override
		protected void onPostExecute(ArrayList<SteamBean> result) {

			// Wish ids are collected first, and then every sale item is checked against every id,
			// so a sale item gets one notification per matching wish entry.
			ArrayList<Integer> wishList = new ArrayList<Integer>();

			for (int i = 0; i < wishListBeans.size(); i++) {
				wishList.add(wishListBeans.get(i).id);
			}

			for (int i = 0; i < result.size(); i++) {
				for (Integer wishListId : wishList) {
					if (result.get(i).getId() == wishListId) {
						showDownLoadCompleteNotification(context, result.get(i).getTitle() + context.getString(R.string.term_is_on_sale), result.get(i).getLink());
					}
				}
			}
			// Ends the broadcast kept open by goAsync; it comes last so the notifications are
			// posted while the receiver is still held alive.
			pendingResult.finish();
		}
	}

	/**
	 * Reads the stored JSON array, which is "[]" when unset, and turns each object into a
	 * WishListBean through setJSONObject.
	 */
	private void parseWishList(Context context) {

		try {
			wishListBeans = new ArrayList<WishListBean>();
			JSONArray array = new JSONArray(PreferenceUtil.instance(context).getWishListIds());
			for (int i = 0; i < array.length(); i++) {
				WishListBean bean = new WishListBean();
				bean.setJSONObject(array.getJSONObject(i));
				wishListBeans.add(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void showDownLoadCompleteNotification(Context context, String msg, String url) {

		// Tapping the notification opens the item's sale link with ACTION_VIEW.
		Uri uri = Uri.parse(url);

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW, uri);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// Uses Notification.Builder on Honeycomb and newer and the legacy constructor with
		// setLatestEventInfo otherwise; both versions dismiss themselves when tapped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder mBuilder = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_app_logo)
					.setTicker(context.getText(R.string.app_name))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(context.getText(R.string.app_name)).setContentText(msg)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
			notification = mBuilder.getNotification();
		} else {
			notification = new Notification(R.drawable.ic_app_logo, context.getText(R.string.app_name), System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(context, context.getText(R.string.app_name), msg, pendingIntent);
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyId, notification);

		notifyId++;
	}
}
