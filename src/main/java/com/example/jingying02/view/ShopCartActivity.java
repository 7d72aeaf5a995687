/*
 * Shows the signed-in user's shopping cart. onCreate reads the stored appSecret, binds the views,
 * then posts a cart request whose JSON is flattened into the shared shoppingCarts list, one entry
 * per goods item across all shops. A ShopCartAdapter built on that list reports the total and the
 * select-all state back through the handler, which turns checkout and the delete button on or off.
 * When the cart comes back empty, a second request fills a recommendation grid instead. Checkout
 * and delete both work from the comma-separated positions of the selected rows, and a delete
 * reloads the list in place.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.adapter.MyGridViewAdapter;
import com.example.jingying02.adapter.ShopCartAdapter;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.entity.ShoppingCart;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartActivity extends Activity {
	/**
	 * Recommendation grid, filled by updateGridView only when the cart response has no items.
	 */
	MyGridView gridView;
	/**
	 * Created in updateShopcartList; selectedAll and LoadandUpdateShopCart call into it, so they
	 * need the first cart load to have built it.
	 */
	ShopCartAdapter adapter;
	ScrollView scrollView;
	/**
	 * popCheckOut and button are both looked up from R.id.button1, so they are the same view:
	 * onCreate and the handler style it as button, while setView attaches the click listener
	 * through popCheckOut.
	 */
	private Button popCheckOut,button;
	private ListView listView;
	private TextView popTotalPrice;
	private CheckBox checkBox;
	private ImageButton imageButton;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ShopCartReceiver receiver;
	/**
	 * Read from the "userInfo" preferences and sent as the "sign" parameter; null is treated as
	 * not logged in.
	 */
	private String appSecret;
	/**
	 * noshopcart is the empty-cart view and gobuyLayout holds the total and checkout bar; the code
	 * switches them as a pair, one visible and one gone.
	 */
	private RelativeLayout noshopcart,gobuyLayout;
	/**
	 * Started in setView and stopped when the first cart load succeeds or fails.
	 */
	private AnimationDrawable loadingDrawable;
	LinearLayout loading_layout;
	ImageView iv_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Lollipop and later the content lays out behind a transparent status bar; older
		// versions only switch to a theme without an action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT); // SDK21
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_shop_cart);
		 button=(Button) findViewById(R.id.button1);
		// Checkout starts disabled and gray until the handler receives a positive total.
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.gray_button_stroke);
		receiver = new ShopCartReceiver();
		// Registering before setView means the unregister in onDestroy always has a matching
		// registration, even when setView finishes the activity early.
		registerReceiver(receiver, new IntentFilter("update_shopcart"));
		SharedPreferences sp1 = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Must be read before setView, which checks it for null to decide whether to send the user
		// to login.
		appSecret = sp1.getString("appSecret", null);
		setView();

		LoadShopCart();
	}

	
	/**
	 * Posts a getCartinfo request with a 3000 ms timeout. The reply's data.data array holds one
	 * entry per shop, each with a "shop" object and a "goods" array; every goods item becomes a
	 * ShoppingCart tagged with its shop's id and appended in reply order. A row's position is its
	 * index in that flattened order: two shops with two and one goods give positions 0 and 1 for
	 * the first shop and 2 for the second.
	 */
	public void LoadShopCart() {// 加载购物车信息

		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shopmall.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "cart");
		params.addBodyParameter("action", "getCartinfo");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "123");

		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject
									.getJSONObject("data");
							final JSONArray arydata = datajson
									.getJSONArray("data");

							// An empty array shows the empty-cart view right away;
							// updateShopcartList makes the same choice again from the list size.
							if (arydata.toString().equals("[]")) {
								noshopcart.setVisibility(View.VISIBLE);
								gobuyLayout.setVisibility(View.GONE);
							}

							// getString throws JSONException when a key is missing, so one
							// incomplete item stops parsing and skips updateShopcartList, leaving
							// the spinner running.
							for (int i = 0; i < arydata.length(); i++) {
								JSONObject object = arydata.getJSONObject(i);
								JSONObject shop = object
										.getJSONObject("shop");
								String shopid = shop.getString("shopid");
								shop.getString("name");
								JSONArray goods = object.getJSONArray("goods");
								for (int j = 0; j < goods.length(); j++) {
									JSONObject goodsobject = goods
											.getJSONObject(j);
									String goodsid = goodsobject
											.getString("goodsid");
									String title = goodsobject
											.getString("title");
									String pic = goodsobject.getString("pic");
									String price = goodsobject
											.getString("price");
									String num = goodsobject.getString("num");
									String saleid = goodsobject
											.getString("saleid");
									String catname = goodsobject
											.getString("catname");
									ShoppingCart shoppingCart = new ShoppingCart();
									shoppingCart.setGoodsid(goodsid);
									shoppingCart.setTitle(title);
									shoppingCart.setPic(pic);
									shoppingCart.setPrice(price);
									shoppingCart.setCount(num);
									shoppingCart.setSaleid(saleid);
									shoppingCart.setType(catname);
									shoppingCart.setShopid(shopid);
									shoppingCarts.add(shoppingCart);
								}
							}
							updateShopcartList();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the spinner is hidden and a toast shown, but no
						// adapter is set.
						loadingDrawable.stop();
						loading_layout.setVisibility(View.GONE);
						Toast.makeText(ShopCartActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Shared by the adapter, the selection helpers and the checkout intent; every position used
	 * with ShopCartAdapter.getIsSelected is an index into this list.
	 */
	List<ShoppingCart> shoppingCarts = new ArrayList<ShoppingCart>();

	/**
	 * Builds a fresh adapter on the current list, giving it the handler so rows can post totals
	 * and select-all changes. A non-empty cart shows the checkout bar; an empty one requests up to
	 * eight goods through the appGoodSearch search action for the recommendation grid, and a
	 * failure there leaves the grid blank.
	 */
	protected void updateShopcartList() {
		adapter = new ShopCartAdapter(handler, R.layout.shopcart_item,
				shoppingCarts, this);
		listView.setAdapter(adapter);
		loadingDrawable.stop();
		loading_layout.setVisibility(View.GONE);
		if (shoppingCarts.size() != 0) {
			noshopcart.setVisibility(View.GONE);
			gobuyLayout.setVisibility(View.VISIBLE);
		}else{
			HttpUtils httpUtils=new HttpUtils(3000);
			String url= "https://api.shopmall.example/index.php?p=api";
			RequestParams params=new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");	
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			
			httpUtils.send(HttpMethod.POST, url,params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json=responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(json);
						JSONObject jsondata = jsonObject.getJSONObject("data");
						JSONArray arylist = jsondata.getJSONArray("list");
						List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
						// Each entry of data.list becomes a GoodsEntity in a local list, which is
						// then handed whole to updateGridView.
						for (int i = 0; i < arylist.length(); i++) {
							JSONObject goodsjson = arylist.getJSONObject(i);
							String goodsid = goodsjson.getString("goodsid");
							String title = goodsjson.getString("title");
							String pic = goodsjson.getString("pic");
							String sell = goodsjson.getString("sell");
							String price = goodsjson.getString("price");
							String oldprice = goodsjson.getString("oldprice");
							String shopid = goodsjson.getString("shopid");

							GoodsEntity goodsEntity = new GoodsEntity();
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPic(pic);
							goodsEntity.setSell(sell);
							goodsEntity.setPrice(price);
							goodsEntity.setOldprice(oldprice);
							goodsEntity.setShopid(shopid);
							goodsEntities.add(goodsEntity);
						}
						updateGridView(goodsEntities);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}

	}
	/**
	 * The click listener reads from the same list the grid adapter shows, so a tapped position
	 * maps straight to its goods item, whose id goes to GoodsDetailActivity as "id".
	 */
	protected void updateGridView(final List<GoodsEntity>goodsEntities){
		MyGridViewAdapter adapter=new MyGridViewAdapter(goodsEntities, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(ShopCartActivity.this,
						GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(position).getGoodsid());
				startActivity(intent);
			}
		});
	
	}
	public void doClick(View v) {// 点击事件
		switch (v.getId()) {
		// imageView1 acts as back; button2 opens MainFragmentActivity.
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button2:
			Intent intent = new Intent(ShopCartActivity.this,
					MainFragmentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the loading animation first so it spins until a cart load ends, then binds the
	 * remaining views and wires the click listener.
	 */
	private void setView() {// 初始化控件
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout=(LinearLayout)findViewById(R.id.loading_layout);
		// The cast requires the image in iv_loading to be an AnimationDrawable.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();
		imageButton = (ImageButton) findViewById(R.id.imageButton);
		listView = (ListView) findViewById(R.id.listView1);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		popTotalPrice = (TextView) findViewById(R.id.textView4);
		popCheckOut = (Button) findViewById(R.id.button1);
		noshopcart = (RelativeLayout) findViewById(R.id.noshopcart);
		gobuyLayout = ( RelativeLayout) findViewById(R.id.gobuyLayout);
		gridView = (MyGridView) findViewById(R.id.gridView1);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.scrollBy(0, 0);
		// Without appSecret the user is sent to LoginActivity and this activity finishes; finish
		// only marks it to close, so the lines below and LoadShopCart in onCreate still run.
		if (appSecret == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(ShopCartActivity.this,
					LoginActivity.class);
			startActivity(intent2);
			finish();
		}

		// One listener instance serves the select-all box, checkout and delete, dispatching on
		// view id.
		ClickListener cl = new ClickListener();
		checkBox.setOnClickListener(cl);
		popCheckOut.setOnClickListener(cl);
		imageButton.setOnClickListener(cl);
	}

	/**
	 * Receives messages from ShopCartAdapter: what 10 carries the selected total as a Float, and
	 * what 11 carries a Boolean telling whether every row is selected.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				float totalPrice = (Float) msg.obj;
				// For a total of 12.5 the label reads "￥12.50", checkout is enabled and the delete
				// button appears; a total of 0 resets the label and disables both.
				if (totalPrice > 0) {

					DecimalFormat df = new DecimalFormat("0.00");
					button.setEnabled(true);
					button.setBackgroundResource(R.drawable.button_stroke_selected);
					popTotalPrice.setText("￥" + df.format(totalPrice));
					imageButton.setVisibility(View.VISIBLE);
				} else {
					popTotalPrice.setText("￥0.00");
					button.setEnabled(false);
					button.setBackgroundResource(R.drawable.gray_button_stroke);
					imageButton.setVisibility(View.GONE);
				}
			} else if (msg.what == 11) {
				// flag is set to the opposite of the reported state, so the next tap on the box
				// does the reverse: all selected gives false, and the next tap clears every row.
				flag = !(Boolean) msg.obj;
				checkBox.setChecked((Boolean) msg.obj);
			}
		}
	};

	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				goCheckOut();
				break;
			case R.id.checkBox1:
				selectedAll();
				break;
			case R.id.imageButton:
				new AlertDialog.Builder(ShopCartActivity.this)
						.setMessage("是否要删除该商品")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Selected positions such as "0,2" are mapped to their
										// rows' saleids; each id is followed by a comma, so two
										// rows send two ids with a trailing comma.
										String[] shopIndexs = deleteOrCheckOutShop()
												.split(",");
										HttpUtils httpUtils = new HttpUtils(
												3000);
										String url = "https://api.shopmall.example/index.php?p=api";
										RequestParams params = new RequestParams();
										params.addBodyParameter("name", "cart");
										params.addBodyParameter("token", "123");
										params.addBodyParameter("action",
												"delete");
										params.addBodyParameter("sign",
												appSecret);
										StringBuffer sb = new StringBuffer();
										for (String s : shopIndexs) {
											int position = Integer.valueOf(s);
											sb.append(shoppingCarts
													.get(position).getSaleid());
											sb.append(",");// 商品id
										}
										params.addBodyParameter("saleid",
												sb.toString());
										httpUtils
												.send(HttpMethod.POST,
														url,
														params,
														new RequestCallBack<String>() {

															@Override
															public void onSuccess(
																	ResponseInfo<String> responseInfo) {
																String json = responseInfo.result;
																try {
																	JSONObject jsonObjects = new JSONObject(
																			json);
																	String error = jsonObjects
																			.getString("error");
																	if (error
																			.equals("0")) {
																		Toast.makeText(
																				ShopCartActivity.this,
																				"删除成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		// Reloads the cart from the server; the loop below
																		// clears the selection for each current position so
																		// no row stays marked after the delete.
																		LoadandUpdateShopCart();
																		for (int j = 0; j < shoppingCarts
																				.size(); j++) {
																			ShopCartAdapter
																					.getIsSelected()
																					.put(j,
																							false);
																		}
																		checkBox.setChecked(false); // 当删除商品时，checkBox状态改变了，但是没有监听到点击事件，所以需要手动设置false
																		if (shoppingCarts
																				.size() == 0) {
																			Intent intent = new Intent(
																					"update_shopcart");
																			intent.putExtra(
																					"update_error",
																					1);
																			// Caught by this activity's own ShopCartReceiver,
																			// which switches to the empty-cart view.
																			sendBroadcast(intent);
																		}
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}

															}

															@Override
															public void onFailure(
																	HttpException error,
																	String msg) {

															}

														});
										// The delete button is hidden as soon as the request is
										// sent, before any reply arrives.
										imageButton.setVisibility(View.GONE);
									}
								})
						.setNegativeButton("取消", null).create().show();

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes both the selected positions string and the whole list, so the receiving screen must
	 * use the positions to pick the chosen items; the list cast relies on its runtime type being
	 * ArrayList.
	 */
	public void goCheckOut() {
		String shopIndex = deleteOrCheckOutShop();
		Intent intent = new Intent(this, ConfirmOrderActivity.class);
		intent.putExtra("shopIndex", (Serializable) shopIndex);
		intent.putExtra("shopcarts", (Serializable) shoppingCarts);
		startActivity(intent);
	}

	/**
	 * Walks positions in order, collects the selected ones and drops the trailing comma: with rows
	 * 0 and 2 of three selected it builds "0,2," and returns "0,2". It needs at least one selected
	 * row, because with none deleteCharAt(-1) throws StringIndexOutOfBoundsException.
	 */
	private String deleteOrCheckOutShop() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < shoppingCarts.size(); i++)
			if (ShopCartAdapter.getIsSelected().get(i))
				sb.append(i).append(",");
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	private boolean flag = true; // 标识当前checkBox为反选的状态

	// 全选与反选
	public void selectedAll() {
		// Writes flag into the adapter's shared selection map for each row, then redraws; flag
		// itself is changed only by the handler's what 11 branch.
		for (int i = 0; i < shoppingCarts.size(); i++) {
			ShopCartAdapter.getIsSelected().put(i, flag); // 将当前项设置为与flag一致
		}
		adapter.notifyDataSetChanged(); // 刷新ListView界面
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	public class ShopCartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an update_error of 1 switches to the empty-cart view; a missing extra reads as
			// -1 and is ignored.
			if (intent.getIntExtra("update_error", -1) == 1) {
				noshopcart.setVisibility(View.VISIBLE);
				gobuyLayout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Repeats the LoadShopCart request with appSecret read again. It sets both layouts in each
	 * case and refreshes the existing adapter instead of building a new one, so it needs a first
	 * load to have created the adapter. A failed request is ignored.
	 */
	private void LoadandUpdateShopCart(){
		SharedPreferences sp1 = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		appSecret = sp1.getString("appSecret", null);
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shopmall.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "cart");
		params.addBodyParameter("action", "getCartinfo");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "123");

		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject
									.getJSONObject("data");
							final JSONArray arydata = datajson
									.getJSONArray("data");

							if (arydata.toString().equals("[]")) {
								noshopcart.setVisibility(View.VISIBLE);
								gobuyLayout.setVisibility(View.GONE);
							}else{
								noshopcart.setVisibility(View.GONE);
								gobuyLayout.setVisibility(View.VISIBLE);
							}
							// Clearing before refilling keeps the positions aligned with the new
							// reply instead of appending after the old rows.
							shoppingCarts.clear();
							for (int i = 0; i < arydata.length(); i++) {
								JSONObject object = arydata.getJSONObject(i);
								JSONObject shop = object
										.getJSONObject("shop");
								String shopid = shop.getString("shopid");
								shop.getString("name");
								JSONArray goods = object.getJSONArray("goods");
								for (int j = 0; j < goods.length(); j++) {
									JSONObject goodsobject = goods
											.getJSONObject(j);
									String goodsid = goodsobject
											.getString("goodsid");
									String title = goodsobject
											.getString("title");
									String pic = goodsobject.getString("pic");
									String price = goodsobject
											.getString("price");
									String num = goodsobject.getString("num");
									String saleid = goodsobject
											.getString("saleid");
									String catname = goodsobject
											.getString("catname");
									ShoppingCart shoppingCart = new ShoppingCart();
									shoppingCart.setGoodsid(goodsid);
									shoppingCart.setTitle(title);
									shoppingCart.setPic(pic);
									shoppingCart.setPrice(price);
									shoppingCart.setCount(num);
									shoppingCart.setSaleid(saleid);
									shoppingCart.setType(catname);
									shoppingCart.setShopid(shopid);
									shoppingCarts.add(shoppingCart);
								}
							}						
							adapter.notifyDataSetChanged();
							adapter.initData();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	
	}
}
