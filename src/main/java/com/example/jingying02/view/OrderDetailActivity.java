/*
 * Loads one order's detail from the shop API and shows it. onCreate starts a loading animation and
 * passes the "ordersid" extra to LoadOrderDetail. Its callback parses the response into
 * orderEntity with its goods list, calls showOrder to fill the labels, and hides the loading
 * layout on success, on a parse error and on failure alike. Once orderEntity exists, tapping the
 * goods row opens OrderListActivity with the parsed goods.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.OrderEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单详情：订单信息，商品清单进 OrderListActivity
public class OrderDetailActivity extends Activity {
	/**
	 * Stays null until a response parses fully; doClick checks it before opening the goods list.
	 */
	OrderEntity orderEntity;
	LinearLayout loading_layout;
	AnimationDrawable loadingDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_order_detail);
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The iv_loading image must hold an AnimationDrawable in the layout, or this cast throws.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();
		LoadOrderDetail(getIntent().getStringExtra("ordersid"));
	}

	private void LoadOrderDetail(String ordersid) {
		// The 3000 given to HttpUtils is its timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "orders");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "detail");
		params.addBodyParameter("ordersid", ordersid);
		SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The sign is the "appSecret" saved in the "userInfo" preferences, or null if it was never
		// stored.
		params.addBodyParameter("sign", preferences.getString("appSecret", null));
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// All fields sit under "data". getString throws JSONException when a field is
					// missing, so one absent required field fails the whole load with a toast; the
					// optString fields below give "" instead, and setText then hides those rows.
					JSONObject datajson = new JSONObject(responseInfo.result).getJSONObject("data");
					orderEntity = new OrderEntity();
					orderEntity.setOrdersid(datajson.getString("ordersid"));
					orderEntity.setTrade_no(datajson.getString("trade_no"));
					orderEntity.setStatus(datajson.getString("status"));
					orderEntity.setOrders(datajson.getString("orders"));
					orderEntity.setStatus_str(datajson.getString("status_str"));
					orderEntity.setMoney(datajson.getString("money"));
					orderEntity.setPayby(datajson.getString("payby"));
					orderEntity.setEvaluation(datajson.getString("evaluation"));
					orderEntity.setLocal(datajson.getString("local"));
					orderEntity.setSn(datajson.getString("sn"));
					orderEntity.setLogistics(datajson.optString("logistics"));
					orderEntity.setLogistics_num(datajson.optString("logistics_num"));
					orderEntity.setPhone(datajson.optString("phone"));
					orderEntity.setCreate_time(datajson.optString("create_time"));
					orderEntity.setOrder_msg(datajson.optString("order_msg"));
					// The goods array is required, and each item needs all nine fields or the
					// whole load fails.
					JSONArray goodsary = datajson.getJSONArray("goods");
					ArrayList<GoodsOrderEntity> goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
					for (int j = 0; j < goodsary.length(); j++) {
						JSONObject goodsjson = goodsary.getJSONObject(j);
						GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
						goodsOrderEntity.setPic(goodsjson.getString("pic"));
						goodsOrderEntity.setSaleid(goodsjson.getString("saleid"));
						goodsOrderEntity.setTitle(goodsjson.getString("title"));
						goodsOrderEntity.setCateid(goodsjson.getString("cateid"));
						goodsOrderEntity.setCatename(goodsjson.getString("catename"));
						goodsOrderEntity.setFare(goodsjson.getString("fare"));
						goodsOrderEntity.setPrice(goodsjson.getString("price"));
						goodsOrderEntity.setNum(goodsjson.getString("num"));
						goodsOrderEntity.setMoney(goodsjson.getString("money"));
						goodsOrderEntities.add(goodsOrderEntity);
					}
					orderEntity.setGoodsOrderEntities(goodsOrderEntities);
					// showOrder runs only after orderEntity and its goods are fully built, so it
					// never sees a half-filled entity.
					showOrder();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderDetailActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
				}
				// Runs after both a good parse and a JSONException, so the spinner stops once any
				// response arrives.
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(OrderDetailActivity.this, "订单加载失败", Toast.LENGTH_SHORT).show();
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Every row goes through setText, so rows with empty values are hidden.
	 */
	private void showOrder() {
		String local = orderEntity.getLocal();
		setText(R.id.textView1, "订单号：", orderEntity.getTrade_no());
		setText(R.id.textView2, "订单状态：", orderEntity.getStatus_str());
		setText(R.id.textView3, "下单时间：", orderEntity.getOrders());
		setText(R.id.textView4, "合计：", orderEntity.getMoney() + "元");
		setText(R.id.textView5, "支付方式：", orderEntity.getPayby());
		// Delivery code "1" shows as takeaway delivery and "2" as in-store use; any other value is
		// shown as it came.
		setText(R.id.textView6, "配送方式：", "1".equals(local) ? "外卖配送" : "2".equals(local) ? "到店消费" : local);
		setText(R.id.textView7, "消费码：", orderEntity.getSn());
		setText(R.id.textView8, "物流公司：", orderEntity.getLogistics());
		setText(R.id.textView9, "物流单号：", orderEntity.getLogistics_num());
		setText(R.id.textView10, "联系电话：", orderEntity.getPhone());
		setText(R.id.textView11, "创建时间：", orderEntity.getCreate_time());
		setText(R.id.textView12, "买家留言：", orderEntity.getOrder_msg());
		((TextView) findViewById(R.id.textView13)).setText("共" + orderEntity.getGoodsOrderEntities().size() + "件商品");
		// Made visible only once every label is filled; a failed load never gets here.
		findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
	}

	// 空的字段不显示
	private void setText(int id, String label, String value) {
		TextView textView = (TextView) findViewById(id);
		textView.setText(label + value);
		// Example: setText(id, "物流公司：", "") hides the row; the label text is still set, but
		// nothing shows.
		textView.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.relativeLayout1:
			if (orderEntity != null) {
				Intent intent = new Intent(this, OrderListActivity.class);
				// The cast assumes the goods list is the ArrayList stored in onSuccess; it is
				// passed under "orderlist".
				intent.putExtra("orderlist", (ArrayList<GoodsOrderEntity>) orderEntity.getGoodsOrderEntities());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
