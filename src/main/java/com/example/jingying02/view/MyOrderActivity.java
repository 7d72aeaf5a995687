/*
 * Shows the user's orders in a swipe-refreshable list and lets the user act on each order
 * according to the status text the server sends. onCreate reads the "local" and "status" extras to
 * choose one of three POST loaders. Each loader clears and refills the shared orderEntities list
 * from the response's "data" array, then switches between the list, the empty-state image and
 * text, and the animated loading layout. MyOrderAdapter draws each OrderEntity with its goods rows
 * and wires buttons that open other activities or send refund, delete or cancel requests; these
 * requests change the shared list and redraw it. Every request sends the "appSecret" string from
 * the "userInfo" preferences as "sign".
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.OrderEntity;
import com.example.jingying02.entity.PayEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists orders with a status tab strip (radio0 to radio4), pull-to-refresh and a loading
 * animation. All loading paths share one backing list and one adapter.
 */
public class MyOrderActivity extends Activity {

	/**
	 * Pull-to-refresh container; every loader callback calls setRefreshing(false) so the spinner
	 * stops on success, parse error and network failure alike.
	 */
	SwipeRefreshLayout swipe;
	ListView listView;
	/**
	 * imageView and textView together form the empty/error state; whenever they are shown,
	 * listView is hidden, and the reverse.
	 */
	ImageView imageView;
	TextView textView;
	RadioGroup radioGroup;
	RadioButton radio0,radio1,radio2,radio3,radio4;
	/**
	 * Backing data for MyOrderAdapter. Each loader clears it at the start of parsing and appends
	 * parsed orders; the delete callback removes from it by row position. It must only be changed
	 * before adapter.notifyDataSetChanged() is called.
	 */
	List<OrderEntity> orderEntities=new ArrayList<OrderEntity>();
	/**
	 * Created at the end of onCreate, after the first request has been sent; the callbacks that
	 * call notifyDataSetChanged() run when a response arrives, which is later than that.
	 */
	MyOrderAdapter adapter;
	/**
	 * Frame animation taken from iv_loading's drawable in setView and started there, so the
	 * loading indicator runs from first display until a loader callback stops it.
	 */
	AnimationDrawable loadingDrawable;
	LinearLayout loading_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Draw the layout behind a transparent status bar
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			decorView.setSystemUiVisibility(option);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);

		}
		setContentView(R.layout.activity_my_order);
		setView();
		// The extras decide what is loaded: "local" filters by the order's local value and hides
		// the tab strip, "status" selects a tab and filters by status, and with neither extra
		// every order is loaded.
		Intent intent=getIntent();
		String local=intent.getStringExtra("local");
		if (local!=null) {
			radioGroup.setVisibility(View.GONE);
			LoadGoodsOrderByLocal(local);
		}
		// The values "1" to "4" check radio1 to radio4, so a later pull-to-refresh reloads the
		// same status. Any other value checks no tab but is still sent to the server.
		String status=intent.getStringExtra("status");
		if (status!=null) {
			if (status.equals("3")) {
				radio3.setChecked(true);
			}else if (status.equals("4")) {
				radio4.setChecked(true);
			}else if (status.equals("1")) {
				radio1.setChecked(true);
			}else if (status.equals("2")) {
				radio2.setChecked(true);
			}
			LoadGoodsOrder(status);
		}
		// Runs only when neither extra was given; if both are present, two requests go out and the
		// list shows whichever response is parsed last.
		if (status==null&&local==null) {
			LoadGoodsOrder();
		} 
		adapter=new MyOrderAdapter();
		listView.setAdapter(adapter);
		
	}

	/**
	 * Binds the views, starts the loading animation and installs the refresh listener. It must run
	 * after setContentView, because every findViewById here looks in that layout.
	 */
	private void setView() {
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_red_light);
		listView=(ListView) findViewById(R.id.listView1);
		imageView=(ImageView) findViewById(R.id.no_message);
		textView=(TextView) findViewById(R.id.textView2);
		radioGroup=(RadioGroup) findViewById(R.id.radioGroup1);
		radio0=(RadioButton) findViewById(R.id.radio0);
		radio1=(RadioButton) findViewById(R.id.radio1);
		radio2=(RadioButton) findViewById(R.id.radio2);
		radio3=(RadioButton) findViewById(R.id.radio3);
		radio4=(RadioButton) findViewById(R.id.radio4);
		ImageView iv_loading=(ImageView) findViewById(R.id.iv_loading);
		loading_layout=(LinearLayout) findViewById(R.id.loading_layout);
		// The cast assumes iv_loading's drawable is an AnimationDrawable; start() begins the
		// animation before any request has been sent.
		loadingDrawable=(AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();
		// Pull-to-refresh repeats the load that matches the current screen. A "local" extra takes
		// priority over the tabs. Otherwise the checked radio picks the status, where radio0 means
		// no status filter. Each branch first hides the empty state so the list is visible again.
		// If no radio is checked, no request is sent.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Read from the intent again on each refresh instead of from a field, so it always
				// matches the value onCreate used.
				String local=getIntent().getStringExtra("local");
				if (local!=null) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrderByLocal(local);
				} else if (radio0.isChecked()) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrder();
				} else if (radio1.isChecked()) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrder("1");
				} else if (radio2.isChecked()) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrder("2");
				} else if (radio3.isChecked()) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrder("3");
				}else if (radio4.isChecked()) {
					imageView.setVisibility(View.GONE);
					textView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					LoadGoodsOrder("4");
				}
			}
		});
	}

	/**
	 * Handles clicks on the back image and on the five status tabs. A tab click shows the loading
	 * layout, restarts the animation, hides the empty state and loads orders for that tab. radio0
	 * sends no status; radio1 to radio4 send "1" to "4".
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.radio0:
			loadingDrawable.start();
			loading_layout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LoadGoodsOrder();
			break;
		case R.id.radio1:
		{
			loadingDrawable.start();
			loading_layout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LoadGoodsOrder("1");
		}
			break;
		case R.id.radio2:
		{
			loadingDrawable.start();
			loading_layout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LoadGoodsOrder("2");
		}
			break;
			
		case R.id.radio3:
		{
			loadingDrawable.start();
			loading_layout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LoadGoodsOrder("3");
		}
			break;
		case R.id.radio4:
		{
			loadingDrawable.start();
			loading_layout.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			LoadGoodsOrder("4");
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Loads orders whose status equals status. The body carries name "order", action "myorder" and
	 * query[status], plus the stored "sign". Unlike the other two loaders, the success path shows
	 * the empty state when no order survives parsing.
	 */
	private void LoadGoodsOrder(String status) {
		// The value 3000 goes to the HttpUtils constructor here and in the other two loaders; the
		// refund, delete and cancel requests use the no-argument constructor.
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "order");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("query[status]", status);
		params.addBodyParameter("action", "myorder");
		// The preferences lookup defaults to null, so if no "appSecret" is stored, "sign" is sent
		// with a null value.
		SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String appSecret=preferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				try {
					
					JSONObject jsonObject=new JSONObject(json);
					JSONArray arydata=jsonObject.getJSONArray("data");
					// The list is cleared only after the response parses as an object with a
					// "data" array. A missing "data" key throws before this line, so the old rows
					// stay in the list, but the catch block still hides listView.
					orderEntities.clear();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson=arydata.getJSONObject(i);
						String ordersid=datajson.getString("ordersid");
						String trade_no=datajson.getString("trade_no");
						String status=datajson.getString("status");
						String orders=datajson.getString("orders");
						String status_str=datajson.getString("status_str");
						String money=datajson.getString("money");
						String payby=datajson.getString("payby");
						String goods_dele=datajson.getString("goods_dele");
						String evaluation=datajson.getString("evaluation");
						String local=datajson.getString("local");
						String sn=datajson.getString("sn");
						// Orders whose goods_dele is anything other than "0" are left out. For
						// example, three orders with goods_dele "0", "1" and "0" give two rows.
						// JSONObject.getString throws JSONException when a key is missing, and
						// that moves control to the catch block.
						if(goods_dele.equals("0")){
							JSONArray goodsary=datajson.getJSONArray("goods");
							List<GoodsOrderEntity> goodsOrderEntities=new ArrayList<GoodsOrderEntity>();
							for (int j = 0; j < goodsary.length(); j++) {
								JSONObject goodsjson=goodsary.getJSONObject(j);
								String pic=goodsjson.getString("pic");
								String saleid=goodsjson.getString("saleid");
								String title=goodsjson.getString("title");
								String cateid=goodsjson.getString("cateid");
								String catename=goodsjson.getString("catename");
								String fare=goodsjson.getString("fare");
								String price=goodsjson.getString("price");
								String num=goodsjson.getString("num");
								String goodsmoney=goodsjson.getString("money");
								GoodsOrderEntity goodsOrderEntity=new GoodsOrderEntity();
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setSaleid(saleid);
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setCatename(catename);
								goodsOrderEntity.setFare(fare);
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setMoney(goodsmoney);
								goodsOrderEntities.add(goodsOrderEntity);
							}
							
							OrderEntity orderEntity=new OrderEntity();
							orderEntity.setOrdersid(ordersid);
							orderEntity.setTrade_no(trade_no);
							orderEntity.setStatus(status);
							orderEntity.setOrders(orders);
							orderEntity.setStatus_str(status_str);
							orderEntity.setMoney(money);
							orderEntity.setPayby(payby);
							orderEntity.setGoodsOrderEntities(goodsOrderEntities);
							orderEntity.setEvaluation(evaluation);
							orderEntity.setLocal(local);
							orderEntity.setSn(sn);
							orderEntities.add(orderEntity);
						 }
					 }
					// With at least one order kept, the list is redrawn and the loaders are
					// dismissed. With none kept, the empty state replaces the list instead.
					if(orderEntities.size()!=0){
						adapter.notifyDataSetChanged();
						loadingDrawable.stop();
						loading_layout.setVisibility(View.GONE);
						swipe.setRefreshing(false);
					}else{
						imageView.setVisibility(View.VISIBLE);
						textView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						loadingDrawable.stop();
						loading_layout.setVisibility(View.GONE);
						swipe.setRefreshing(false);
					}
				
				} catch (JSONException e) {
					// A malformed response shows the empty state. Orders parsed before the failing
					// one stay in orderEntities, but they are not visible because listView is
					// hidden.
					e.printStackTrace();
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
					swipe.setRefreshing(false);
				}
				
			}

			// Network failure shows the empty state but leaves orderEntities untouched.
			@Override
			public void onFailure(HttpException error, String msg) {
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
				swipe.setRefreshing(false);
			}
		});
		
	}

	/**
	 * Loads orders filtered by query[local] and is used when the activity was opened with a
	 * "local" extra. The success path always shows the list, even when nothing was parsed.
	 */
	private void LoadGoodsOrderByLocal(String local) {
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "order");
		params.addBodyParameter("token", "123");
		// The same request as LoadGoodsOrder(String) except that query[local] replaces
		// query[status]; parsing and the goods_dele filter are identical.
		params.addBodyParameter("query[local]", local);
		params.addBodyParameter("action", "myorder");
		SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String appSecret=preferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(json);
					JSONArray arydata=jsonObject.getJSONArray("data");
					orderEntities.clear();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson=arydata.getJSONObject(i);
						String ordersid=datajson.getString("ordersid");
						String trade_no=datajson.getString("trade_no");
						String status=datajson.getString("status");
						String orders=datajson.getString("orders");
						String status_str=datajson.getString("status_str");
						String money=datajson.getString("money");
						String payby=datajson.getString("payby");
						String goods_dele=datajson.getString("goods_dele");
						String evaluation=datajson.getString("evaluation");
						String local=datajson.getString("local");
						String sn=datajson.getString("sn");
						
						if(goods_dele.equals("0")){
							JSONArray goodsary=datajson.getJSONArray("goods");
							List<GoodsOrderEntity> goodsOrderEntities=new ArrayList<GoodsOrderEntity>();
							for (int j = 0; j < goodsary.length(); j++) {
								JSONObject goodsjson=goodsary.getJSONObject(j);
								String pic=goodsjson.getString("pic");
								String saleid=goodsjson.getString("saleid");
								String title=goodsjson.getString("title");
								String cateid=goodsjson.getString("cateid");
								String catename=goodsjson.getString("catename");
								String fare=goodsjson.getString("fare");
								String price=goodsjson.getString("price");
								String num=goodsjson.getString("num");
								String goodsmoney=goodsjson.getString("money");
								GoodsOrderEntity goodsOrderEntity=new GoodsOrderEntity();
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setSaleid(saleid);
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setCatename(catename);
								goodsOrderEntity.setFare(fare);
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setMoney(goodsmoney);
								goodsOrderEntities.add(goodsOrderEntity);
							}
							OrderEntity orderEntity=new OrderEntity();
							orderEntity.setOrdersid(ordersid);
							orderEntity.setTrade_no(trade_no);
							orderEntity.setStatus(status);
							orderEntity.setOrders(orders);
							orderEntity.setStatus_str(status_str);
							orderEntity.setMoney(money);
							orderEntity.setPayby(payby);
							orderEntity.setGoodsOrderEntities(goodsOrderEntities);
							orderEntity.setEvaluation(evaluation);
							orderEntity.setLocal(local);
							orderEntity.setSn(sn);
							orderEntities.add(orderEntity);
						}
					 }
					// No empty-list check here: an empty "data" array gives a visible but empty
					// list rather than the empty-state image.
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
					swipe.setRefreshing(false);
					adapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					// Same error handling as the status loader: empty state shown, refresh and
					// loading indicators stopped.
					e.printStackTrace();
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					swipe.setRefreshing(false);
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				swipe.setRefreshing(false);
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
			}
			
		});
	}

	/**
	 * Loads every order with no query filter. It is used on first start without extras, and for
	 * radio0 from a tab click or a refresh.
	 */
	private void LoadGoodsOrder() {
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "order");
		params.addBodyParameter("token", "123");
		// Only name, token, action and sign are sent; leaving out query[...] is what makes this
		// the unfiltered list.
		params.addBodyParameter("action", "myorder");
		SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String appSecret=preferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(json);
					JSONArray arydata=jsonObject.getJSONArray("data");
					// Cleared only after "data" is found, so a response without it keeps the
					// previous rows in memory.
					orderEntities.clear();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson=arydata.getJSONObject(i);
						String ordersid=datajson.getString("ordersid");
						String trade_no=datajson.getString("trade_no");
						String status=datajson.getString("status");
						String orders=datajson.getString("orders");
						String status_str=datajson.getString("status_str");
						String money=datajson.getString("money");
						String payby=datajson.getString("payby");
						String goods_dele=datajson.getString("goods_dele");
						String evaluation=datajson.getString("evaluation");
						String local=datajson.getString("local");
						String sn=datajson.getString("sn");
						
						if(goods_dele.equals("0")){
							JSONArray goodsary=datajson.getJSONArray("goods");
							List<GoodsOrderEntity> goodsOrderEntities=new ArrayList<GoodsOrderEntity>();
							for (int j = 0; j < goodsary.length(); j++) {
								JSONObject goodsjson=goodsary.getJSONObject(j);
								String pic=goodsjson.getString("pic");
								String saleid=goodsjson.getString("saleid");
								String title=goodsjson.getString("title");
								String cateid=goodsjson.getString("cateid");
								String catename=goodsjson.getString("catename");
								String fare=goodsjson.getString("fare");
								String price=goodsjson.getString("price");
								String num=goodsjson.getString("num");
								String goodsmoney=goodsjson.getString("money");
								GoodsOrderEntity goodsOrderEntity=new GoodsOrderEntity();
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setSaleid(saleid);
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setCatename(catename);
								goodsOrderEntity.setFare(fare);
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setMoney(goodsmoney);
								goodsOrderEntities.add(goodsOrderEntity);
							}
							
							
							OrderEntity orderEntity=new OrderEntity();
							orderEntity.setOrdersid(ordersid);
							orderEntity.setTrade_no(trade_no);
							orderEntity.setStatus(status);
							orderEntity.setOrders(orders);
							orderEntity.setStatus_str(status_str);
							orderEntity.setMoney(money);
							orderEntity.setPayby(payby);
							orderEntity.setLocal(local);
							orderEntity.setGoodsOrderEntities(goodsOrderEntities);
							orderEntity.setEvaluation(evaluation);
							orderEntity.setSn(sn);
							orderEntities.add(orderEntity);
						}
					 }
					// Like the local loader, this always shows the list after a successful parse,
					// even with zero orders.
					adapter.notifyDataSetChanged();
					swipe.setRefreshing(false);
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					swipe.setRefreshing(false);
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network failure replaces the list with the empty state and dismisses both
				// refresh and loading indicators.
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				swipe.setRefreshing(false);
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Inflates R.menu.my_order into the options menu; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_order, menu);
		return true;
	}

	/**
	 * Builds one row per OrderEntity in orderEntities. Each row holds one child view per goods
	 * item plus two action buttons whose labels and handlers depend on the order's status_str.
	 */
	class MyOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return orderEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return orderEntities.get(position);
		}

		/**
		 * Uses the row position as the id, so ids change when a row is deleted.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row layout is inflated on every call and convertView is not reused. Because of
		 * this, goods children are never added twice to the same LinearLayout, and every button
		 * starts from the layout's defaults before the status branch below changes it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder=new ViewHolder();
			convertView=View.inflate(MyOrderActivity.this, R.layout.my_order__item, null);
			holder.ordertimeTv=(TextView) convertView.findViewById(R.id.textView1);
			holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.linearLayout1);
			holder.statusTv=(TextView) convertView.findViewById(R.id.textView2);
			holder.totalTv=(TextView) convertView.findViewById(R.id.textView3);
			holder.gobuyBtn=(Button) convertView.findViewById(R.id.button1);
			holder.saleBtn=(Button) convertView.findViewById(R.id.button2);
			convertView.setTag(holder);
			// The holder is stored and read back at once; holder1 is final so the request
			// callbacks below can update this row's views.
			final ViewHolder holder1=(ViewHolder) convertView.getTag();
			final OrderEntity orderEntity= orderEntities.get(position);
				List<GoodsOrderEntity> goodsOrderEntities=orderEntity.getGoodsOrderEntities();
				// Adds one order_item view per goods entry. Each child gets the order's position
				// as its id, and clicking any of them opens OrderDetailActivity for the whole
				// order.
				for(int i=0;i<goodsOrderEntities.size();i++){
					View view=View.inflate(MyOrderActivity.this, R.layout.order_item, null);
					view.setId(position);
					holder1.linearLayout.addView(view);
					RoundedImageView picIv = (RoundedImageView) view.findViewById(R.id.imageView1);
					TextView titleTv = (TextView) view.findViewById(R.id.textView1);
					TextView priceTv = (TextView) view.findViewById(R.id.textView2);
					TextView typeTv = (TextView) view.findViewById(R.id.textView3);
					TextView fareTv = (TextView) view.findViewById(R.id.textView4);
					final GoodsOrderEntity goodsOrderEntity=goodsOrderEntities.get(i);
					// Glide loads the goods picture from the "pic" string into the rounded image
					// view.
					Glide.with(MyOrderActivity.this)
						 .load(goodsOrderEntity.getPic())
						 .into(picIv);
					titleTv.setText(goodsOrderEntity.getTitle());
					Double.valueOf(goodsOrderEntity.getMoney()).doubleValue();
					Integer.valueOf(goodsOrderEntity.getNum()).intValue();
					// The price line joins price and quantity as text. For example, price "9.90"
					// and num "2" display as "9.90元x2" with no arithmetic.
					priceTv.setText(goodsOrderEntity.getPrice()+"元x"+goodsOrderEntity.getNum());
					typeTv.setText("类型:"+goodsOrderEntity.getCatename());
					fareTv.setText("(邮费:"+goodsOrderEntity.getFare()+")");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, OrderDetailActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							startActivity(intent);
						}
					});
				}
			// The order's "orders" field is shown after the "下单时间:" prefix.
			holder1.ordertimeTv.setText("下单时间:"+orderEntity.getOrders());
			final String status_str=orderEntity.getStatus_str();
			final String evaluation=orderEntity.getEvaluation();
			// The status_str text chosen by the server selects the row's buttons. A status_str
			// that matches no branch only gets the order time and total; the status text is not
			// set and the buttons keep the layout's defaults.
			if (status_str.equals("买家已付款")) {
				holder1.gobuyBtn.setText("退款");
				holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Refund button: after confirmation it posts action "member_Refund" with
						// the order's ordersid. When the server returns error "0", the row and the
						// entity are marked "已关闭".
						new AlertDialog.Builder(MyOrderActivity.this)
						.setMessage("是否要退款")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpUtils httpUtils=new HttpUtils();
								String url="https://shop.example/index.php?p=api";
								RequestParams params=new RequestParams();
								params.addBodyParameter("name", "order");
								params.addBodyParameter("token", "123");
								params.addBodyParameter("action", "member_Refund");
								params.addBodyParameter("ordersid", orderEntity.getOrdersid());
								SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								String appSecret=preferences.getString("appSecret", null);
								params.addBodyParameter("sign", appSecret);
								httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String json=responseInfo.result;
										try {
											JSONObject jsonObject=new JSONObject(json);
											String error=jsonObject.getString("error");
											// The button and status are updated on this row, and
											// orderEntity.status_str is also changed.
											// notifyDataSetChanged() then rebuilds the row through
											// the "已关闭" branch, so the closed state stays after
											// redraws. Any other error value leaves everything
											// unchanged without a message.
											if (error.equals("0")) {
												holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
												holder1.gobuyBtn.setText("已关闭");
												holder1.gobuyBtn.setEnabled(false);
												holder1.statusTv.setText("已关闭");
												orderEntity.setStatus_str("已关闭");
												adapter.notifyDataSetChanged();
												Toast.makeText(MyOrderActivity.this, "退款成功", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										
									}
								});
							}
						}).setNegativeButton("取消", null).create().show();
					}
				});
				holder1.statusTv.setText(status_str);
			} else if (status_str.equals("已关闭")) {
				// A closed order gets a disabled grey button showing its status and a visible
				// second button labelled "删除" that deletes the order.
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
				holder1.gobuyBtn.setText(status_str);
				holder1.statusTv.setText(status_str);
				holder1.saleBtn.setVisibility(View.VISIBLE);
				holder1.saleBtn.setText("删除");
				// After confirmation it posts action "deleOrders". The server's "msg" is always
				// shown as a toast, and the row is removed only when error is "0".
				holder1.saleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(MyOrderActivity.this)
						.setMessage("是否要删除该订单")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpUtils httpUtils=new HttpUtils();
								String url="https://shop.example/index.php?p=api";
								RequestParams params=new RequestParams();
								params.addBodyParameter("name", "order");
								params.addBodyParameter("token", "123");
								params.addBodyParameter("action", "deleOrders");
								params.addBodyParameter("ordersid", orderEntity.getOrdersid());
								SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								String appSecret=preferences.getString("appSecret", null);
								params.addBodyParameter("sign", appSecret);
								httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String json=responseInfo.result;
										try {
											JSONObject jsonObject=new JSONObject(json);
											String msg=jsonObject.getString("msg");
											String error=jsonObject.getString("error");
											Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
											if (error.equals("0")) {
												// position is the one captured when this row was
												// built, so it names the intended order only if the
												// list has not changed since then.
												orderEntities.remove(position);
												adapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
										
									}
								});
							}
						}).setNegativeButton("取消", null).create().show();
					}
				});
			} else if (status_str.equals("待支付")) {
				// An unpaid order gets a pay button and a second button that cancels the order.
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText("去支付");
				holder1.saleBtn.setVisibility(View.VISIBLE);
				holder1.saleBtn.setText("取消订单");
				holder1.saleBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(MyOrderActivity.this)
						.setMessage("是否取消该订单")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HttpUtils httpUtils=new HttpUtils();
								String url="https://shop.example/index.php?p=api";
								RequestParams params=new RequestParams();
								params.addBodyParameter("name", "order");
								params.addBodyParameter("token", "123");
								// The cancel request uses action "cancal", sends the id under
								// "orderid" rather than "ordersid", and adds is_ajax "1"; these
								// body keys are what this request relies on.
								params.addBodyParameter("action", "cancal");
								params.addBodyParameter("orderid", orderEntity.getOrdersid());
								params.addBodyParameter("is_ajax","1");
								SharedPreferences preferences=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
								String appSecret=preferences.getString("appSecret", null);
								params.addBodyParameter("sign", appSecret);
								httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										String json=responseInfo.result;
										try {
											JSONObject jsonObject=new JSONObject(json);
											String msg=jsonObject.getString("msg");
											String error=jsonObject.getString("error");
											// On error "0" the entity becomes "已关闭", so the redraw
											// that follows shows the closed branch with its delete
											// button. The server's msg is shown as a toast
											// whatever the error value.
											if (error.equals("0")) {
												holder1.saleBtn.setVisibility(View.GONE);
												holder1.gobuyBtn.setEnabled(false);
												holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
												holder1.gobuyBtn.setText("已关闭");
												holder1.statusTv.setText("已关闭");
												holder1.saleBtn.setVisibility(View.VISIBLE);
												holder1.saleBtn.setText("删除");
												orderEntity.setStatus_str("已关闭");
												adapter.notifyDataSetChanged();
											}
											Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException error, String msg) {
									}
								});
							}
						}).setNegativeButton("取消", null).create().show();
					}
				});
				// Opens PayActivity with a PayEntity built from this order: the amount, the
				// trade_no as order_id, the ordersid and a fixed payment path.
				holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PayEntity payEntity=new PayEntity();
						// The amount is formatted with two decimals, for example "12.5" becomes
						// "12.50" and "3" becomes "3.00". Double.valueOf throws
						// NumberFormatException if money is not numeric.
						DecimalFormat df=new DecimalFormat("0.00");
						double money=Double.valueOf(orderEntity.getMoney());
						payEntity.setCur_money(df.format(money));
						payEntity.setOrder_id(orderEntity.getTrade_no());
						payEntity.setOrdersid(orderEntity.getOrdersid());
						payEntity.setUrl("index.php/p_pay-name_alipay-exe_submit");
						Intent intent=new Intent(MyOrderActivity.this, PayActivity.class);
						intent.putExtra("payEntity", payEntity);
						startActivity(intent);
					}
				});
			} else if (status_str.equals("卖家已发货")) {
				// Shipped orders branch on the order's local value.
				holder1.statusTv.setText(status_str);
				String local=orderEntity.getLocal();
				// For local "0", both buttons are shown: the second opens SNScannerActivity with
				// the order's sn as "number", and the first opens ConfirmReceiveActivity.
				if (local.equals("0")) {
					holder1.saleBtn.setVisibility(View.VISIBLE);
					holder1.gobuyBtn.setVisibility(View.VISIBLE);
					holder1.gobuyBtn.setText("确认收货");
					holder1.saleBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, SNScannerActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							intent.putExtra("number", orderEntity.getSn());
							startActivity(intent);
						}
					});
					holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, ConfirmReceiveActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							startActivity(intent);
						}
					});
				}else if (local.equals("1")) {
					// For local "1", only the confirm-receipt button is shown. Any other local
					// value, handled in the next branch, instead sends the first button to
					// SNScannerActivity.
					holder1.saleBtn.setVisibility(View.GONE);
					holder1.gobuyBtn.setText("确认收货");
					holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, ConfirmReceiveActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							startActivity(intent);
						}
					});
				}else {
					holder1.saleBtn.setVisibility(View.GONE);
					holder1.gobuyBtn.setText("到店消费");
					holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, SNScannerActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							intent.putExtra("number", orderEntity.getSn());
							startActivity(intent);
						}
					});
				}
			} else if (status_str.equals("交易成功")) {
				// A completed order with evaluation "1" gets a disabled grey button; any other
				// evaluation value opens EvaluateOrderActivity for the order.
				if (evaluation.equals("1")) {
					holder1.gobuyBtn.setEnabled(false);
					holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
					holder1.gobuyBtn.setText("已评价");
					holder1.statusTv.setText(status_str);
				}else {
					holder1.statusTv.setText(status_str);
					holder1.gobuyBtn.setText("去评价");
					holder1.gobuyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(MyOrderActivity.this, EvaluateOrderActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							startActivity(intent);
						}
					});
				}
			}else if (status_str.equals("退货中")) {
				// This status and the five that follow are handled the same way: the status text
				// appears in both the status view and a disabled grey button, and no action is
				// attached.
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("退款中")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("已退库")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("投诉中")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("等待受理")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("受理中")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}else if (status_str.equals("受理完成")) {
				holder1.statusTv.setText(status_str);
				holder1.gobuyBtn.setText(status_str);
				holder1.gobuyBtn.setEnabled(false);
				holder1.gobuyBtn.setBackgroundResource(R.drawable.gray_button_stroke);
			}
			// The total shows the order's money string as sent, between "合计:" and "元", without
			// reformatting.
			holder1.totalTv.setText("合计:"+orderEntity.getMoney()+"元");
			return convertView;
		}
		
		/**
		 * Holds the views of one order row; the fields are filled from the ids in my_order__item,
		 * and linearLayout receives the goods child views.
		 */
		class ViewHolder{
			TextView ordertimeTv;
			LinearLayout linearLayout;
			TextView statusTv;
			TextView totalTv;
			Button gobuyBtn;
			Button saleBtn;
		}
	}
}
