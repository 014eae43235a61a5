/*
 * Lists the user's wish list entries stored in preferences, each showing a logo, name and price,
 * and opens an entry's store page on tap. WishListAdapter parses the stored JSON array once in its
 * constructor and serves the rows from that in-memory list.
 */
package kr.tornevex.steamsales;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.tornevex.steamsales.bases.BaseActivity;
import kr.tornevex.steamsales.beans.WishListBean;
import kr.tornevex.steamsales.utils.PreferenceUtil;
import kr.tornevex.steamsales.utils.image.UrlImageViewHelper;

import org.json.JSONArray;

public class WishListActivity extends BaseActivity {
	
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		putBodyView(R.layout.act_wishlist);
		listView = (ListView)findViewById(R.id.listview);
		// The adapter reads preferences once here, so entries added while the screen is open only
		// appear after it is created again.
		listView.setAdapter(new WishListAdapter());
	}
	
	private class WishListAdapter extends BaseAdapter{
		
		private ArrayList<WishListBean> wishListBeans;
		
		public WishListAdapter(){
			// Any parse failure is logged and stops the loop, leaving the beans parsed before the
			// failure in the list; with an unparsable string the list is empty.
			try {
				wishListBeans = new ArrayList<WishListBean>();
				JSONArray jsonArray = new JSONArray(PreferenceUtil.instance(getApplicationContext()).getWishListIds());
				for(int i = 0; i < jsonArray.length(); i ++){
					WishListBean wishListBean = new WishListBean();
					// Each JSON object is copied into a fresh WishListBean, one bean per array
					// entry, in stored order.
					wishListBean.setJSONObject(jsonArray.getJSONObject(i));
					wishListBeans.add(wishListBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public int getCount() {
			return wishListBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return wishListBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the bean's own id rather than its position.
			return wishListBeans.get(position).id;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WishListBean bean = wishListBeans.get(position);
			// A new row is inflated for each call and convertView is not reused.
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_item_wishlist, null);
			// The whole row is clickable and opens the bean's store page link in
			// SteamWebViewActivity.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WishListActivity.this, SteamWebViewActivity.class);
					intent.putExtra("link", bean.storePageLink);
					startActivity(intent);
				}
			});
			ImageView imgLogo = (ImageView)view.findViewById(R.id.img_logo);
			TextView txtName = (TextView)view.findViewById(R.id.txt_name);
			TextView txtPrice = (TextView)view.findViewById(R.id.txt_price);
			
			UrlImageViewHelper.setUrlDrawable(imgLogo, bean.gameLogo);
			txtName.setText(bean.name);
			txtPrice.setText(bean.price);
			
			return view;
		}
	}
}
