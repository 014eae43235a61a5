package kr.tornevex.steamsales;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.tornevex.steamsales.bases.BaseActivity;

/**
 * Shows the store page given in the "link" extra; pages opened from it stay in the same WebView.
 */
public class SteamWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		putBodyView(R.layout.act_webview);
		((WebView) findViewById(R.id.webview)).setWebViewClient(new WebViewClient());
		((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("link"));
	}
}
