package kr.tornevex.steamsales;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import kr.tornevex.steamsales.bases.BaseActivity;
import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.utils.PreferenceUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 내 월숍 아이디를 가져오기위한 웹뷰윈도우
 */
@SuppressLint("SetJavaScriptEnabled")
public class GetWishListWebViewActivity extends BaseActivity {

	/* 자바스크립트에 접근하기위한 태그 */
	private static final String HTMLBODY = "HTMLBODY";
	/* 진행과정을 보여주기위한 프로그레스바 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* View 생성 */
		putBodyView(R.layout.act_webview);
		/* 웹뷰에 webClient 설정 */
		((WebView) findViewById(R.id.webview)).setWebViewClient(new WebClient());
		/* 웹뷰 WebChromeClient 설정 */
		((WebView) findViewById(R.id.webview))
				.setWebChromeClient(new WebGetMyIdClient());
		/* 자바스크립트 접근허용 */
		((WebView) findViewById(R.id.webview)).getSettings()
				.setJavaScriptEnabled(true);
		/* 비밀번호 저장 안함 */
		((WebView) findViewById(R.id.webview)).getSettings().setSavePassword(
				false);
		/* 스팀 모바일 로그인 페이지를 연다. 로그인 후 mobilestorefront로 이동한다. */
		((WebView) findViewById(R.id.webview))
				.loadUrl("https://steamcommunity.com//mobilelogin?explicitLoginHighlight=1&redir=mobilestorefront");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/* 백버튼 누를시 이전웹페이지 이동 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView history first and leaves the activity only when there is
		// no earlier page.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ((WebView) findViewById(R.id.webview)).canGoBack()) {
			((WebView) findViewById(R.id.webview)).goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/* WebClient객체 */
	class WebClient extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			/* 기대하는 URI일 경우 */
			if (url.equals("https://store.steampowered.com/mobilestorefront")) {
				/* 프로그레스바 생성 및 설정후 화면에 보여줌 */
				progressDialog = new ProgressDialog(
						GetWishListWebViewActivity.this);
				// This runs only when the storefront URL itself is loaded, which follows a
				// successful login; the WebView is hidden so the user sees the dialog rather than
				// the page.
				progressDialog.setTitle(R.string.app_name);
				progressDialog
						.setMessage(getString(R.string.term_loading));
				progressDialog.setCancelable(false);
				progressDialog.show();
				view.setVisibility(View.GONE);

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			/* 로드가 다되었을 경우 자바스크립트 데이터를 받아 처리하기위해 재활용 한다. */
			if (url.equals("https://store.steampowered.com/mobilestorefront")) {
				// The page's header HTML is sent out through console.log with the HTMLBODY tag in
				// front, so WebGetMyIdClient can tell this message apart from the page's own
				// console output.
				view.loadUrl("javascript:console.log('" + HTMLBODY + "' + "
						+ "document.getElementById('secondary_header_title').innerHTML"
						+ ");");
			}
			super.onPageFinished(view, url);

		}

	}

	/* 자바스크립트 롸로를 받아 처리할 객체 */
	private class WebGetMyIdClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage cmsg) {
			/* 기대했던 데이터일 경우 */
			if (cmsg.message().startsWith(HTMLBODY)) {
				try {
					/* 태그 뒤의 HTML 데이터를 분리한다. */
					String headerHtml = cmsg.message().substring(
							HTMLBODY.length());
					/* Jsoup객체로 파싱 */
					Document doc = Jsoup.parse(headerHtml);
					/* WishList주소 가져오기 */
					String wishListUrl = doc
							.select("div[id=secondary_actions_scndnav_wishlist_btn] a[href]")
							.attr("href");
					/* 가져온 wishList주소를 등록해둔다. */
					PreferenceUtil.instance(GetWishListWebViewActivity.this)
							.setWishListURL(wishListUrl);
					/* 주소를 이용하여 wishListId를 가져온다(비동기) */
					new GetWishListIdsAsyncTask().execute();

				} catch (Exception e) {
					// A parse failure is only logged; no task starts, so the progress dialog stays
					// open and the activity does not finish.
					e.printStackTrace();
				}
				return true;
			}
			return false;
		}

	}

	/* 월숍정보를 받아오는 부분 */
	private class GetWishListIdsAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			/* 저장된 주소를 이용하여 wishList아이디를 가져온다. */
			SiteParseController.getWishListIds(GetWishListWebViewActivity.this,
					PreferenceUtil.instance(GetWishListWebViewActivity.this)
							.getWishListURL());

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			/* 데이터를 가져온경우 */
			if (!TextUtils.isEmpty(PreferenceUtil
					.instance(GetWishListWebViewActivity.this).getWishListIds())) {
				// The toast appears only when IDs were stored, but the result is RESULT_OK either
				// way, so the caller opens its settings view even with an empty list.
				Toast.makeText(
								GetWishListWebViewActivity.this,
								getString(R.string.term_get_wish_list),
								Toast.LENGTH_SHORT).show();
			}
			/* 프로그레스바 제거 */
			progressDialog.dismiss();
			/* 결과를 알려준다. */
			setResult(RESULT_OK);
			// progressDialog was created in onLoadResource; this path assumes the storefront URL
			// loaded first, or dismiss has nothing to act on.
			finish();

		}

	}

}
