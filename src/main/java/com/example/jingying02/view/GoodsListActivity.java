/*
 * Shows a pull-to-refresh grid of goods for the category id and keyword from the starting intent,
 * fetched from a search API eight at a time. LoadGoods requests the first page and sets the
 * adapter. Pulling the grid increments page and appends the next page, keeping any active price or
 * sales sort. The three CheckBoxes act as sort tabs: each clears the list, resets page to 1 and
 * reloads in default, price or sales order. Every path appends to the shared goodsEntities list
 * that MyPullGridViewAdapter renders, and tapping an item opens GoodsDetailActivity with that
 * item's goodsid.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends Activity {
	private PullToRefreshGridView pullToRefreshGridView;
	/**
	 * Backs the adapter and the item-click lookup. The sort tabs clear it and each successful
	 * response appends to it, so a grid position equals an index here.
	 */
	private List<GoodsEntity> goodsEntities;
	/**
	 * id and content come from the intent extras "id" and "content" and are sent as cateid and
	 * keyword; desc is set only by the radio1 handler and stays null until the first price sort.
	 */
	private String id,content,desc;
	/**
	 * Used as mutually exclusive sort tabs: each handler checks one box and unchecks the other
	 * two.
	 */
	private CheckBox radio0,radio1,radio2;
	/**
	 * page is the last page loaded (a failed request steps it back). priceClicks counts radio1 clicks
	 * and starts at 1, so the first price sort sends desc "0".
	 */
	private int page=1,priceClicks=1;
	/**
	 * upIv and downIv show the price direction; the radio0 and radio2 handlers hide both.
	 */
	ImageView iv_loading,upIv,downIv;
	private AnimationDrawable loadingDrawable;
	/**
	 * Made visible by LoadGoods when the page it receives has an empty list.
	 */
	RelativeLayout blanklayout;
	LinearLayout loading_layout;
	/**
	 * Replaced by each successful LoadGoods or sort response; onRefresh creates it only while it
	 * is still null.
	 */
	MyPullGridViewAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				// Transparent status bar on Lollipop and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.TRANSPARENT);
				} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					setTheme(R.style.AppTheme_NoActionBar);
				}
		setContentView(R.layout.activity_goods_list);
		goodsEntities=new ArrayList<GoodsEntity>();
		setView();
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		content=intent.getStringExtra("content");
		// adapter stays null until a load succeeds; onRefresh creates it if no load has.
		LoadGoods();
	}

	private void setView() {
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The cast requires iv_loading's drawable to be an AnimationDrawable, otherwise a
		// ClassCastException is thrown here.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		// LoadGoods stops this animation when its request ends.
		loadingDrawable.start();
		pullToRefreshGridView=(PullToRefreshGridView)findViewById(R.id.goodsgridview);
		pullToRefreshGridView.setPullToRefreshOverScrollEnabled(true);
		radio0=(CheckBox)findViewById(R.id.radio0);
		radio1=(CheckBox)findViewById(R.id.radio1);
		radio2=(CheckBox)findViewById(R.id.radio2);
		upIv=(ImageView)findViewById(R.id.imageView2);
		downIv=(ImageView)findViewById(R.id.imageView3);
		blanklayout=(RelativeLayout)findViewById(R.id.blanklayout);
		pullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
			}
		});
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The load only runs while the grid is shown, but onRefreshComplete below runs
                // either way.
                if(refreshView.isShown()){
                    pullToRefreshGridView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    pullToRefreshGridView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    pullToRefreshGridView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    // page goes up before the request, so the first pull after the initial load
                    // asks for page 2; onFailure steps it back so the next pull retries that same
                    // page.
                    page++;
                    HttpUtils httpUtils=new HttpUtils(3000);
    				String url="https://api.shop.example/index.php?p=api";
    				RequestParams params=new RequestParams();
    				params.addBodyParameter("name", "appGoodSearch");
    				params.addBodyParameter("token", "123");
    				params.addBodyParameter("action", "search");
    				params.addBodyParameter("limit", "8");
    				params.addBodyParameter("page", String.valueOf(page));
    				params.addBodyParameter("cateid", id);
    				params.addBodyParameter("keyword", content);
    				// The active sort tab is repeated so later pages keep the same order; with
    				// radio0 checked no sort_type is sent, and desc reuses the value from the last
    				// radio1 click.
    				if(radio1.isChecked()){
    					params.addBodyParameter("sort_type", "price");
    					params.addBodyParameter("desc", desc);
    				}
    				if(radio2.isChecked()){
    					params.addBodyParameter("sort_type", "sell");
    					params.addBodyParameter("desc", "1");
    				}
    				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

    					@Override
    					public void onFailure(HttpException error, String msg) {
    						page--;
    						Toast.makeText(GoodsListActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
    					}

    					@Override
    					public void onSuccess(ResponseInfo<String> responseInfo) {
    						String jsonString=responseInfo.result;
    						try {
								JSONObject mjsonObject=new JSONObject(jsonString);
								JSONObject newObject=mjsonObject.getJSONObject("data");
								// The new page's items are appended after those already loaded,
								// not put in their place.
								JSONArray jsonArray=newObject.getJSONArray("list");
								for(int i=0;i<jsonArray.length();i++){
									JSONObject goodsobject=jsonArray.getJSONObject(i);
									String goodsid=goodsobject.getString("goodsid");
									String title=goodsobject.getString("title");
									String pic=goodsobject.getString("pic");
									String price=goodsobject.getString("price");
									GoodsEntity goodsEntity=new GoodsEntity();
									goodsEntity.setPic(pic);
									goodsEntity.setGoodsid(goodsid);
									goodsEntity.setTitle(title);
									goodsEntity.setPrice(price);
									goodsEntities.add(goodsEntity);
								}
								// adapter is still null here only if no earlier load has
								// succeeded.
								if(adapter==null){
									adapter=new MyPullGridViewAdapter();
									pullToRefreshGridView.setAdapter(adapter);
									pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
    					}
    				});
                }
                // Runs as soon as the request is sent, not in its callbacks, so the refresh
                // indicator clears before the reply; the new items appear later through
                // notifyDataSetChanged.
                pullToRefreshGridView.onRefreshComplete();
			}
		});
		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(GoodsListActivity.this,GoodsDetailActivity.class);
				// position indexes goodsEntities directly, which holds because the adapter renders
				// that list in order.
				intent.putExtra("id", goodsEntities.get(position).getGoodsid());
				startActivity(intent);
			}
		});
	}
	/**
	 * Requests the current page with no sort parameters; it is called from onCreate and by the
	 * radio0 tab after page is reset to 1.
	 */
	private void LoadGoods(){
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://api.shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "appGoodSearch");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "search");
		params.addBodyParameter("limit", "8");
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("cateid", id);
		params.addBodyParameter("keyword", content);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// From the initial page 1 a failure leaves page at 0, so the next pull's page++
				// asks for page 1 again.
				page--;
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
				Toast.makeText(GoodsListActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonString=responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(jsonString);
					JSONObject newObject=jsonObject.getJSONObject("data");
					JSONArray jsonArray=newObject.getJSONArray("list");
					// Compares the array's JSON text with "[]" to detect a page with no items.
					if(jsonArray.toString().equals("[]")){
						blanklayout.setVisibility(View.VISIBLE);
					}
					for(int i=0;i<jsonArray.length();i++){
						JSONObject goodsobject=jsonArray.getJSONObject(i);
						String goodsid=goodsobject.getString("goodsid");
						String title=goodsobject.getString("title");
						String pic=goodsobject.getString("pic");
						String price=goodsobject.getString("price");
						GoodsEntity goodsEntity=new GoodsEntity();
						goodsEntity.setPic(pic);
						goodsEntity.setGoodsid(goodsid);
						goodsEntity.setTitle(title);
						goodsEntity.setPrice(price);
						goodsEntities.add(goodsEntity);
					}
					// Sets a new adapter in place of any old one and switches the grid to
					// Mode.BOTH, so pulling from either end fires onRefresh.
					adapter=new MyPullGridViewAdapter();
					pullToRefreshGridView.setAdapter(adapter);
					pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					// The loading overlay is hidden here and in onFailure only; if parsing throws,
					// it stays on screen.
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id: imageView1 goes back, and the three CheckBoxes each
	 * switch the sort order and reload from page 1.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.radio0:
			radio0.setChecked(true);
			radio1.setChecked(false);
			radio2.setChecked(false);
			upIv.setVisibility(View.GONE);
			downIv.setVisibility(View.GONE);
			// page and the list are reset before LoadGoods, so it fetches page 1 into an empty
			// list.
			page=1;
			goodsEntities.clear();
			// adapter is null if no load has succeeded yet, and clearing the list needs a notify
			// so the grid does not keep showing stale rows.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			LoadGoods();
			break;
		case R.id.radio1:
			radio0.setChecked(false);
			radio1.setChecked(true);
			radio2.setChecked(false);
			goodsEntities.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			page=1;
			// Each click toggles between ascending and descending price order
			if(priceClicks%2==1){
				desc="0";
				upIv.setVisibility(View.VISIBLE);
				downIv.setVisibility(View.GONE);
			}
			else {
				desc="1";
				upIv.setVisibility(View.GONE);
				downIv.setVisibility(View.VISIBLE);
			}
			priceClicks++;
			// Sends the same request as LoadGoods plus sort_type "price" and the desc value just
			// chosen.
			HttpUtils httpUtils=new HttpUtils(3000);
			String url="https://api.shop.example/index.php?p=api";
			RequestParams params=new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			params.addBodyParameter("page", String.valueOf(page));
			params.addBodyParameter("cateid", id);
			params.addBodyParameter("sort_type", "price");
			params.addBodyParameter("desc", desc);
			params.addBodyParameter("keyword", content);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					// page is 1 here, so a failure leaves 0 and the next pull requests page 1 in
					// price order.
					page--;
					Toast.makeText(GoodsListActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonString=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(jsonString);
						JSONObject newObject=jsonObject.getJSONObject("data");
						JSONArray jsonArray=newObject.getJSONArray("list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject goodsobject=jsonArray.getJSONObject(i);
							String goodsid=goodsobject.getString("goodsid");
							String title=goodsobject.getString("title");
							String pic=goodsobject.getString("pic");
							String price=goodsobject.getString("price");
							GoodsEntity goodsEntity=new GoodsEntity();
							goodsEntity.setPic(pic);
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPrice(price);
							goodsEntities.add(goodsEntity);
						}
						adapter=new MyPullGridViewAdapter();
						pullToRefreshGridView.setAdapter(adapter);
						pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		// Sales order is always sent with desc "1"; the price arrows are hidden because they only
		// apply to the price sort.
		case R.id.radio2:
			radio2.setChecked(true);
			radio1.setChecked(false);
			radio0.setChecked(false);
			upIv.setVisibility(View.GONE);
			downIv.setVisibility(View.GONE);
			page=1;
			goodsEntities.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			// Sends the same request as LoadGoods plus sort_type "sell" and desc "1".
			HttpUtils httpUtils2=new HttpUtils(3000);
			String url2="https://api.shop.example/index.php?p=api";
			RequestParams params2=new RequestParams();
			params2.addBodyParameter("name", "appGoodSearch");
			params2.addBodyParameter("token", "123");
			params2.addBodyParameter("action", "search");
			params2.addBodyParameter("limit", "8");
			params2.addBodyParameter("page", String.valueOf(page));
			params2.addBodyParameter("cateid", id);
			params2.addBodyParameter("sort_type", "sell");
			params2.addBodyParameter("desc", "1");
			params2.addBodyParameter("keyword", content);
			httpUtils2.send(HttpRequest.HttpMethod.POST, url2, params2, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					page--;
					Toast.makeText(GoodsListActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String jsonString=responseInfo.result;
					try {
						JSONObject jsonObject=new JSONObject(jsonString);
						JSONObject newObject=jsonObject.getJSONObject("data");
						JSONArray jsonArray=newObject.getJSONArray("list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject goodsobject=jsonArray.getJSONObject(i);
							String goodsid=goodsobject.getString("goodsid");
							String title=goodsobject.getString("title");
							String pic=goodsobject.getString("pic");
							String price=goodsobject.getString("price");
							GoodsEntity goodsEntity=new GoodsEntity();
							goodsEntity.setPic(pic);
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPrice(price);
							goodsEntities.add(goodsEntity);
						}
						adapter=new MyPullGridViewAdapter();
						pullToRefreshGridView.setAdapter(adapter);
						pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			break;
		}
	}
	/**
	 * Renders goodsEntities as grid cells showing an image, a title and a price, reading the list
	 * live so that notifyDataSetChanged picks up appended or cleared items.
	 */
	class MyPullGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goodsEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, since the list has no other stable key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row's views are inflated and looked up only once; a recycled convertView brings
			// its holder back through the tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=View.inflate(GoodsListActivity.this, R.layout.goods_list_item, null);
				viewHolder.picIv=(ImageView)convertView.findViewById(R.id.imageView1);
				viewHolder.titleTv=(TextView)convertView.findViewById(R.id.textView1);
				viewHolder.priceTv=(TextView)convertView.findViewById(R.id.textView2);
				convertView.setTag(viewHolder);
			}
			viewHolder=(ViewHolder)convertView.getTag();
			GoodsEntity mGoodsEntity=goodsEntities.get(position);
			// A new BitmapUtils is created for every bind, and display loads the image at the pic
			// address into picIv.
			BitmapUtils bitmapUtils=new BitmapUtils(GoodsListActivity.this);
			bitmapUtils.display(viewHolder.picIv, mGoodsEntity.getPic());
			viewHolder.titleTv.setText(mGoodsEntity.getTitle());
			// The price is the raw string from the server with the ￥ sign in front.
			viewHolder.priceTv.setText("￥"+mGoodsEntity.getPrice());
			return convertView;
		}
		
		/**
		 * Caches a row's child views so that getView does not call findViewById again for a
		 * recycled row.
		 */
		class ViewHolder{
			ImageView picIv;
			TextView titleTv,priceTv;
		}
		
	}
}
