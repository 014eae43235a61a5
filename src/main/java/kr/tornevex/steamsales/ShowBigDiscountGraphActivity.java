/*
 * Shows an enlarged graph image, downloaded from the URL in the "imageUrl" intent extra, in a
 * window without a title bar; a tap anywhere on the layout closes it.
 */
package kr.tornevex.steamsales;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import kr.tornevex.steamsales.utils.image.UrlImageViewHelper;

/**
 * 그레프를 보여주기위한 창
 */
public class ShowBigDiscountGraphActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* 타이틀을 없앤다. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before any content is set, because window features can
		// no longer be requested once setContentView has run.
		super.onCreate(savedInstanceState);
		/* 화면 셋팅 */
		setContentView(R.layout.act_bic_graph);
		
		/* 데이터 가져온다. */
		String imageUrl = getIntent().getStringExtra("imageUrl");
		/* 이미지 다운로드 */
		UrlImageViewHelper.setUrlDrawable((ImageView)findViewById(R.id.img_big_graph), imageUrl);
		/* 클릭리스너 설정 */
		findViewById(R.id.layout_all_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
