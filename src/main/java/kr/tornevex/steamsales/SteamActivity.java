/*
 * Shows a list of discounted Steam items for an optional search query and lets the user re-sort
 * it, search again, or open details. loadData clears steamBeans, shows a blocking progress dialog
 * and starts GetDataAsync, whose onPostExecute fills steamBeans, installs a new
 * SteamSaleListAdapter and pushes the items into it. The adapter keeps its own copy in the shared
 * listBeans field, which the sort spinner replaces with sorted copies of steamBeans and whose
 * beans GetDiscountCountdownAsyncTask updates in place. The query is kept URL-encoded from the intent
 * extra through to the parser and is decoded only for display.
 */
package kr.tornevex.steamsales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.tornevex.steamsales.bases.BaseActivity;
import kr.tornevex.steamsales.beans.SteamBean;
import kr.tornevex.steamsales.consts.StringConst;
import kr.tornevex.steamsales.controllers.SiteParseController;
import kr.tornevex.steamsales.utils.SortUtil;
import kr.tornevex.steamsales.utils.image.UrlImageViewHelper;

@SuppressLint("DefaultLocale")
public class SteamActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	/**
	 * Full result of the last load, in load order; sorting never reorders it and only hands sorted
	 * copies to the adapter.
	 */
	private ArrayList<SteamBean> steamBeans;
	/**
	 * Lets the spinner listener swallow exactly one selection event.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Holds the URL-encoded search text, empty when no search is active.
	 */
	private String query = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		putBodyView(R.layout.act_main);
		findViewById(R.id.main_background).setBackgroundResource(android.R.color.black);
		steamBeans = new ArrayList<SteamBean>();
		// Search launches a new instance of this activity, so the query arrives here already
		// encoded by showEditDialog.
		if(getIntent().hasExtra("query")){
			query = getIntent().getStringExtra("query");
		}
		
		((Spinner)findViewById(R.id.spinner_sort)).setAdapter(new SortAdapter());
		((Spinner)findViewById(R.id.spinner_sort)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The first selection event comes from the initial layout, not from the user
				if(isFirstLoad){
					isFirstLoad = false;
				} else{
					// Positions follow the order of SortAdapter's sortStrings: percent, title,
					// price, DLC only.
					switch (position) {
						case 0:
							((SteamSaleListAdapter)((ListView)findViewById(R.id.listview)).getAdapter()).putItems(SortUtil.sortDiscountPercent(steamBeans));
							break;
						case 1:
							((SteamSaleListAdapter)((ListView)findViewById(R.id.listview)).getAdapter()).putItems(SortUtil.sortTitle(steamBeans));
							break;
						case 2:
							((SteamSaleListAdapter)((ListView)findViewById(R.id.listview)).getAdapter()).putItems(SortUtil.sortPrice(steamBeans));
							break;
						case 3:
							((SteamSaleListAdapter)((ListView)findViewById(R.id.listview)).getAdapter()).putItems(SortUtil.sortDLC(steamBeans));
							break;
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Loading starts immediately, so the list and its adapter only exist after GetDataAsync
		// finishes; sorting before then would find no SteamSaleListAdapter on the list.
		loadData();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_settings){
			startActivity(new Intent(this, SettingActivity.class));
		} else if(item.getItemId() == R.id.action_refresh){
			((Spinner)findViewById(R.id.spinner_sort)).setSelection(0);
			loadData();
		} else if(item.getItemId() == R.id.action_search){
			showEditDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a text dialog prefilled with the decoded current query; confirming starts a fresh
	 * SteamActivity for the new search instead of reloading this one.
	 */
	private void showEditDialog() {
		final EditText editSubject;
		try {
			editSubject = new EditText(this);
			// The visible-password variation stops the keyboard from suggesting or auto-correcting
			// the search text.
			editSubject.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			editSubject.setText(URLDecoder.decode(query,"utf-8"));
			// Places the cursor after the prefilled text.
			editSubject.setSelection(editSubject.length());
			new AlertDialog.Builder(this).setTitle(R.string.term_search)
										 .setView(editSubject)
										 .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
											  @Override
											  public void onClick(DialogInterface dialog, int whichButton) {
												  try {
												    query = editSubject.getText().toString();
												    Intent intent = new Intent(SteamActivity.this, SteamActivity.class);
												    // Encoded before being passed on, so "half life"
												    // travels as "half+life" and is later passed as-is
												    // to the parser.
												    intent.putExtra("query", URLEncoder.encode(query,"utf-8"));
												    // The dialog runs in an activity context, so this
												    // flag is not required to start the activity here.
												    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													startActivity(intent);
													// Hides the keyboard that was opened for the
													// EditText so it does not remain over the new
													// screen.
													InputMethodManager imm =  (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
												    imm.hideSoftInputFromWindow(editSubject.getWindowToken(), 0);
												} catch (UnsupportedEncodingException e1) {
													e1.printStackTrace();
												}
											  }}).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Clearing first means a refresh never appends to the old result; the dialog cannot be
	 * cancelled, so the user waits until onPostExecute dismisses it.
	 */
	private void loadData(){
		steamBeans.clear();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.app_name);
		progressDialog.setMessage(getString(R.string.term_loading));
		progressDialog.setCancelable(false);
		progressDialog.show();
		new GetDataAsync().execute(query);
	}
	
	/**
	 * Fetches and parses sale data off the main thread, then builds the list on the main thread.
	 */
	private class GetDataAsync extends AsyncTask<String, String, ArrayList<SteamBean>>{
		@Override
		protected ArrayList<SteamBean> doInBackground(String... params) {
			return SiteParseController.getSteamSaleData(params[0]);
		}
		@Override
		protected void onPostExecute(ArrayList<SteamBean> result) {
			// An empty result only reveals the no-record text and leaves any earlier list view
			// untouched.
			if(!result.isEmpty()){
				findViewById(R.id.layout_all_view).setVisibility(View.VISIBLE);
				findViewById(R.id.text_update_date).setVisibility(View.VISIBLE);
				// Without a query the header is just the update time; with one, the query is
				// appended in quotes.
				if(TextUtils.isEmpty(query)){
					((TextView)findViewById(R.id.text_update_date)).setText(getString(R.string.term_updated) + SiteParseController.getUpdateTime());
				} else {
					// Uppercasing before decoding still works because percent escapes are
					// case-insensitive: "half+life" becomes "HALF+LIFE" and decodes to "HALF
					// LIFE".
					try {
						((TextView)findViewById(R.id.text_update_date)).setText(getString(R.string.term_updated) + SiteParseController.getUpdateTime() + " - \"" + URLDecoder.decode(query.toUpperCase(),"utf-8") + "\"");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// The item click listener below opens the bean that the clicked row shows.
				steamBeans.addAll(result);
				((ListView)findViewById(R.id.listview)).setAdapter(new SteamSaleListAdapter());
				((ListView)findViewById(R.id.listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(SteamActivity.this, SteamWebViewActivity.class);
						intent.putExtra("link", listBeans.get(position).getLink());
						startActivity(intent);
					}
				});
				((SteamSaleListAdapter)((ListView)findViewById(R.id.listview)).getAdapter()).putItems(steamBeans);
			} else {
				findViewById(R.id.text_no_record).setVisibility(View.VISIBLE);
			}
			// Dismissed on both branches, so the blocking dialog always closes once parsing
			// returns.
			progressDialog.dismiss();
			findViewById(R.id.main_background).setBackgroundResource(android.R.color.darker_gray);
		}
	}
	
	/**
	 * Shared between SteamSaleListAdapter and the item click listener; every new adapter
	 * replaces it with a fresh list.
	 */
	private ArrayList<SteamBean> listBeans;
	
	private class SteamSaleListAdapter extends BaseAdapter{

		/**
		 * Assigning the outer field here means the most recently created adapter owns listBeans.
		 */
		public SteamSaleListAdapter(){
			listBeans = new ArrayList<SteamBean>();
		}
		
		/**
		 * Copies the given beans instead of keeping the reference, so the caller's list
		 * (steamBeans or a sorted copy) stays unchanged.
		 */
		public void putItems(ArrayList<SteamBean> params){
			listBeans.clear();
			listBeans.addAll(params);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return listBeans.size();
		}
		@Override
		public Object getItem(int position) {
			return listBeans.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row position doubles as the id because beans carry no id of their own here.
			return position;
		}
		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated anew on every call and convertView is ignored, so each scroll
			// rebuilds the row and its click listeners.
			final SteamBean steamBean = listBeans.get(position);
			View view = LayoutInflater.from(SteamActivity.this).inflate(R.layout.list_item_steam, null);		
			// Even and odd positions alternate between two background colours.
			view.setBackgroundResource((position % 2 == 0)?R.color.colume_1:R.color.colume_2);
			UrlImageViewHelper.setUrlDrawable((ImageView)view.findViewById(R.id.img_game_logo), steamBean.getImageUrl());
			UrlImageViewHelper.setUrlDrawable((ImageView)view.findViewById(R.id.img_discount_graph), steamBean.getDiscountGraphImageUrl());
			view.findViewById(R.id.img_game_logo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Derive the app or package id from the logo path to open the larger store header image
					String appId = steamBean.getImageUrl().replace(StringConst.STEAMSALE_URL, "");
					if(appId.contains("app_")){
						// Strips the path prefix and the ".jpg" suffix to get the id, so
						// "images/steam/app_440.jpg" yields "440"; both arguments are regular
						// expressions.
						appId = appId.replaceAll("images/steam/app_","").replaceAll(".jpg", "");
						String url = "http://cdn4.steampowered.com/v/gfx/apps/$appId/header_292x136.jpg";
						Intent intent = new Intent(SteamActivity.this, ShowBigDiscountGraphActivity.class);
						// The dollar sign is escaped because replaceAll treats the pattern as a
						// regex, where "$" alone would match end of input.
						intent.putExtra("imageUrl", url.replaceAll("\\$appId", appId));
						startActivity(intent);
					} else if(appId.contains("sub_")){
						// Same extraction for package logos; paths containing neither marker do
						// nothing on click.
						appId = appId.replaceAll("images/steam/sub_","").replaceAll(".jpg", "");
						String url = "http://cdn4.steampowered.com/v/gfx/subs/$appId/header_586x192.jpg";
						Intent intent = new Intent(SteamActivity.this, ShowBigDiscountGraphActivity.class);
						intent.putExtra("imageUrl", url.replaceAll("\\$appId", appId));
						startActivity(intent);
					}
				}
			});
			view.findViewById(R.id.img_discount_graph).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the discount graph image URL unchanged in the same image viewer used
					// for the logo.
					Intent intent = new Intent(SteamActivity.this, ShowBigDiscountGraphActivity.class);
					intent.putExtra("imageUrl", steamBean.getDiscountGraphImageUrl());
					startActivity(intent);
				}
			});
			((TextView)view.findViewById(R.id.text_game_title)).setText(steamBean.getTitle());
			((TextView)view.findViewById(R.id.text_discount_pct)).setText(steamBean.getBestDiscountPercent());
			((TextView)view.findViewById(R.id.text_discount_pct)).setBackgroundResource(R.color.best_price);
			((TextView)view.findViewById(R.id.text_original_price)).setText(steamBean.getOriginalPrice());
			((TextView)view.findViewById(R.id.text_original_price)).setPaintFlags(((TextView)view.findViewById(R.id.text_original_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView)view.findViewById(R.id.text_discount_price)).setText(steamBean.getBestDiscountPrice());
			((TextView)view.findViewById(R.id.text_current_discount_pct)).setText((steamBean.isBestPrice()?steamBean.getBestDiscountPercent():steamBean.getDiscountPercent()));
			((TextView)view.findViewById(R.id.text_current_discount_pct)).setBackgroundResource(steamBean.isBestPrice()?R.color.best_price:R.color.worse_price);
			// Hides the compare-price block when there is no compare price.
			if(TextUtils.isEmpty(steamBean.getComparePrice())){
				view.findViewById(R.id.layout_compare_price).setVisibility(View.GONE);
			}
			((TextView)view.findViewById(R.id.text_compare_price)).setText(steamBean.getComparePrice());
			((TextView)view.findViewById(R.id.text_current_original_price)).setText(steamBean.getDiscountOriginalPrice());
			((TextView)view.findViewById(R.id.text_current_original_price)).setPaintFlags(((TextView)view.findViewById(R.id.text_original_price)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
			((TextView)view.findViewById(R.id.text_current_discount_price)).setText(steamBean.getDiscountPrice());
			
			TextView discountCountdown = (TextView)view.findViewById(R.id.txt_discount_countdown);
			// A cached message is shown directly; otherwise a background lookup fills the text and
			// stores the message on the bean so later rebuilds of the row reuse it.
			if(TextUtils.isEmpty(steamBean.getDiscountMSG())){
				new GetDiscountCountdownAsyncTask(discountCountdown).execute(steamBean);
			} else {
				discountCountdown.setText(steamBean.getDiscountMSG());
			}
			return view;
		}
	}
	
	/**
	 * Supplies the four sort labels for the spinner; their order defines the positions handled in
	 * the selection listener.
	 */
	private class SortAdapter extends BaseAdapter{
		private String[] sortStrings;
		public SortAdapter() {
			sortStrings = new String[]{getString(R.string.term_sort_percent),getString(R.string.term_sort_title),getString(R.string.term_sort_price),getString(R.string.term_sort_only_dlc)};
		}
		@Override
		public int getCount() {
			return sortStrings.length;
		}

		@Override
		public Object getItem(int position) {
			return sortStrings[position];
		}

		@Override
		public long getItemId(int position) {
			// All items share id 0; the spinner listener only uses positions.
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_sort_item, null);
			((TextView)v.findViewById(R.id.text_sort_item)).setText(sortStrings[position]);
			return v;
		}
	}
	
	/**
	 * Fetches the countdown text for one row's link and caches it on that row's bean.
	 */
	private class GetDiscountCountdownAsyncTask extends AsyncTask<SteamBean, String, String>{

		private TextView textView;
		private SteamBean steamBean;
		
		public GetDiscountCountdownAsyncTask(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		protected String doInBackground(SteamBean... params) {
			// The bean is kept in a field so onPostExecute can update the same bean, whatever
			// putItems has done to listBeans since.
			this.steamBean = params[0];
			return SiteParseController.getDiscountCountdown(getApplicationContext(), steamBean.getLink());
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Caches the message on the bean before displaying it, so the next getView for this
			// bean skips the lookup.
			steamBean.setDiscountMSG(result);
			// The TextView was captured at creation, so the text goes to the row that started the
			// task.
			textView.setText(steamBean.getDiscountMSG());
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the base class; no layout or data is reloaded when the configuration
		// changes.
		super.onConfigurationChanged(newConfig);
	}
	
}
