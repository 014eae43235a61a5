package kr.tornevex.steamsales;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import kr.tornevex.steamsales.bases.BaseActivity;
import kr.tornevex.steamsales.beans.WishListBean;
import kr.tornevex.steamsales.consts.StringConst;
import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.receivers.SteamSaleBroadCastReceiver;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import org.json.JSONArray;

/**
 * 설정 윈도우
 */
public class SettingActivity extends BaseActivity {

	/* 설정을 불러오기위한 설정 컨트롤러 객체 */
	private PreferenceUtil preferenceUtil;

	/* 보여줄 월숍리스트 아이템들 */
	private ArrayList<WishListBean> wishListBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 화면 셋팅 */
		putBodyView(R.layout.act_setting);

		/* 설정객체 생성 */
		preferenceUtil = PreferenceUtil.instance(SettingActivity.this);
		/* wishListURL을 아직 설정하지 않았을 경우 */
		if (TextUtils.isEmpty(preferenceUtil.getWishListURL())) {
			// Request code 1000 must match the check in onActivityResult; any other code or a
			// non-OK result closes this screen.
			startActivityForResult(new Intent(this,
					GetWishListWebViewActivity.class), 1000);
		} else {
			/* 화면을 셋팅한다. */
			setView();
		}

	}

	@Override
	protected void onDestroy() {
		/* 리시버 읽기 */
		Intent notiIntent = new Intent(this, SteamSaleBroadCastReceiver.class);
		/* 액션을 정한다. */
		notiIntent.setAction(StringConst.ACTION_COMPARE_SALE);
		/* 펜딩트넨트를 가져온다. */
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, notiIntent,
				0);

		/* 타임피커를 갖고온다. */
		TimePicker timePicker = (TimePicker) findViewById(R.id.timepicker);
		/* 타임피커에서 선택한 시간을 설정파일에 저장한다. */
		preferenceUtil.setNotiTime(timePicker.getCurrentHour() + ":"
				+ timePicker.getCurrentMinute());

		/* 현재시간을 가져온다. */
		Calendar currentTimeCalendar = Calendar.getInstance();
		/* 알림 받을 시간을 가져온다. */
		Calendar notiTimeCalendar = Calendar.getInstance();
		/* 타임피넣에서 선택한 시간을 알림 받을 시간으로 지정한다. */
		notiTimeCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		// Seconds and milliseconds keep their current values, so the first alarm fires up to a
		// minute past the chosen minute.
		notiTimeCalendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());

		/*
		 * 선택시간과 현재시간과의 차이를 구한다. 만일 현재 시간이 알림 받을 시간보다 더 이후일경우에는 알람이 등록되면
		 * 즉시 동작하게 됨으로 1일정도를 더해주어 그 시간차이 이후에 알람이 동작하게 표현해준다.
		 */
		if (notiTimeCalendar.getTimeInMillis()
				- currentTimeCalendar.getTimeInMillis() < 0)
			notiTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);

		/* AlarmManager를 이용하여 반복 알람을 설정한다. */
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// A time already past today is moved to tomorrow, e.g. choosing 08:00 at 09:30 gives a
		// first alarm at 08:00 the next day; then it repeats daily. The alarm is registered on
		// every destroy, even when notifications are switched off.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				notiTimeCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				sender);

		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* 정상적일경우 */
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			setView();
		} else {
			/* 정상적이지 않은 경우 종료 */
			finish();
		}
	}

	/* 화면을 셋팅하는 부분 */
	private void setView() {

		/* 리스트 변수 객체 생성 */
		wishListBeans = new ArrayList<WishListBean>();
		// A missing or malformed ID string leaves the list empty, so the message text is shown
		// instead of the settings.
		try {
			/* 저장해둔 wishlistId를 가져와서 배열을 만든다. */
			JSONArray wishListIds = new JSONArray(PreferenceUtil.instance(
					getApplicationContext()).getWishListIds());

			/* wishListIds만큼 반복 */
			for (int i = 0; i < wishListIds.length(); i++) {
				/* 리스트 아이템 객체를 만든다. */
				WishListBean wishListBean = new WishListBean();
				/* 파싱한다. */
				wishListBean.setJSONObject(wishListIds.getJSONObject(i));
				// Each element must be a JSON object; the first non-object ends the loop and keeps
				// only the beans added so far.
				wishListBeans.add(wishListBean);
			}
		} catch (Exception e) {
			// Errors are only logged, so the screen is still built from whatever was parsed.
			e.printStackTrace();
		}
		/* 있으면 설정화면을, 하나도없다면 안내 메시지를 보이게해준다. */
		if (wishListBeans.size() > 0)
			findViewById(R.id.layout_setting_view).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.text_msg).setVisibility(View.VISIBLE);

		/* 알러 받기 셋팅 */
		setEnableNotiView();
		/* 알림받기 시간 설정 객체 셋팅 */
		setEnableNotiTime();

		findViewById(R.id.btn_get_wishlist).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 다시 월숍을 가져온다. */
						new GetWishListIdsAsyncTask()
								.execute(preferenceUtil.getWishListURL());
					}
				});

		findViewById(R.id.btn_show_wishlist).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/* 월숍리스트 창을 보여주도록 한다. */
						Intent intent = new Intent(SettingActivity.this,
								WishListActivity.class);
						startActivity(intent);
					}
				});

	}

	/* 알림 받기 셋팅 */
	private void setEnableNotiView() {
		/* 저장되어있는 값을 가져와서 체크박스 설정 */
		((CheckBox) findViewById(R.id.check_enable_noti))
				.setChecked(preferenceUtil.isUsingNoti());
		/* 화면 설정 */
		enableView(preferenceUtil.isUsingNoti());

		/* 클릭이베트 설정 */
		((CheckBox) findViewById(R.id.check_enable_noti))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						/* 설정 */
						preferenceUtil.setUsingNoti(isChecked);
						/* 화면 설정 변경 */
						enableView(isChecked);
					}
				});
	}

	/* 알림 믿음의 화면을 나타낼지 안나타낼지 결정한다. */
	private void enableView(boolean isUse) {
		// GONE rather than INVISIBLE, so the hidden notification section takes no layout space.
		findViewById(R.id.layout_setting_noti).setVisibility(
				isUse ? View.VISIBLE : View.GONE);
	}

	/* 설정 시간 설정 */
	private void setEnableNotiTime() {
		/* 저장되어있는 시간이 있는 경우 */
		if (!TextUtils.isEmpty(preferenceUtil.getNotiTime())) {
			/* 저장되어있는 값을 가져온다. */
			String time[] = preferenceUtil.getNotiTime().split(":");

			/* 설정 */
			((TimePicker) findViewById(R.id.timepicker)).setCurrentHour(Integer
					.parseInt(time[0]));
			((TimePicker) findViewById(R.id.timepicker)).setCurrentMinute(Integer
					.parseInt(time[1].replaceAll(":", "")));
		}

	}

	/* 만일 설정파일에 월숍아이디가 저장되어있지 않을 경우 다시 가져오기 위한 비동기 작업객체 */
	private class GetWishListIdsAsyncTask extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			/* 설정파일에 저장되어있는 월숍 url을 이용하여 월숍아이디를 다시 가져온다. */
			String wishListUrl = preferenceUtil.getWishListURL();
			// The URL passed to execute is ignored; the stored URL is read again here.
			SiteParseController.getWishListIds(SettingActivity.this,
					wishListUrl);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			/* 데이터가 있으면 */
			if (!TextUtils.isEmpty(preferenceUtil.getWishListIds())) {
				/* 성공 메세지를 보여준다. */
				Toast.makeText(SettingActivity.this,
						getString(R.string.term_get_wish_list),
						Toast.LENGTH_SHORT).show();
				// Hides the message, then rebuilds the wish list beans and settings layout.
				findViewById(R.id.text_msg).setVisibility(View.GONE);
				setView();
			} else {
				findViewById(R.id.text_msg).setVisibility(View.VISIBLE);
			}

		}

	}

}
