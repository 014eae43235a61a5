/*
 * A base activity that puts subclass content inside a shared layout with a banner ad and reports
 * start and stop to analytics. Subclasses call putBodyView after super.onCreate, because the body
 * container is looked up there. isUsingAdView controls the ad lifecycle: when it is false, the
 * banner is hidden on resume and is never paused or destroyed, although it is still requested in
 * onCreate.
 */
package kr.tornevex.steamsales.bases;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import kr.tornevex.steamsales.R;
import kr.tornevex.steamsales.listeners.ToastAdListener;

public class BaseActivity extends ActionBarActivity {
	/**
	 * Container inside act_base that receives subclass layouts; null until onCreate has run.
	 */
	private ViewGroup mLayoutBody;
	private AdView adView;
	
	/**
	 * Read on every resume, pause and destroy, so it must be set before onResume to take effect.
	 */
	protected boolean isUsingAdView = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base);

		mLayoutBody = (ViewGroup) findViewById(R.id.layout_body);

		// The ad is requested on every create, whatever isUsingAdView holds.
		adView = (AdView) findViewById(R.id.view_admob);
		adView.setAdListener(new ToastAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Clears any current body and inflates the layout with mLayoutBody as root, so the new views
	 * are attached to it directly.
	 */
	protected void putBodyView(int layoutId) {
		if (mLayoutBody != null) {
			mLayoutBody.removeAllViews();
		}
		getLayoutInflater().inflate(layoutId, mLayoutBody);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isUsingAdView){
			adView.resume();
		}else{
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics sees one visible session per start.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isUsingAdView){
			adView.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(isUsingAdView){
			adView.destroy();
		}
	}
}
