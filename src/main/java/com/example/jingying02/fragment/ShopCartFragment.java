/*
 * Shows the user's shopping cart from the shop API as one flat list and, when the cart is empty, a
 * grid of suggested goods. Three near-identical loaders post the same getCartinfo request:
 * LoadShopCart at start-up, updateShopCart on swipe-refresh, and LoadandUpdateShopCart after a
 * delete or a broadcast. Each clears and refills the shared shoppingCarts list, then either builds
 * a new ShopCartAdapter or refreshes the existing one. The handler given to each adapter takes the
 * selected total (what 10) and the all-selected state (what 11). ShopCartAdapter's static
 * selection map, keyed by list position, drives check-out, delete and select-all. setView must run
 * before any loader, because the loaders' callbacks use the views it looks up.
 */
package com.example.jingying02.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.example.jingying02.view.ConfirmOrderActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartFragment extends Fragment {

	/**
	 * Read from the "userInfo" preferences; null sends LoadShopCart and updateShopCart down their
	 * no-network branch. It is re-read in onResume and LoadandUpdateShopCart so that a value saved
	 * later is picked up.
	 */
	private String appSecret;
	ShopCartAdapter adapter;
	private SwipeRefreshLayout swipe;
	private ListView listView;
	private Button button, button2;
	private CheckBox checkBox;
	private TextView popTotalPrice;
	/**
	 * This same list object is handed to every new ShopCartAdapter and to ConfirmOrderActivity,
	 * and the loaders clear and refill it rather than replace it. Positions in it are the keys of
	 * ShopCartAdapter's selection map.
	 */
	List<ShoppingCart> shoppingCarts = new ArrayList<ShoppingCart>();
	private Button popCheckOut;
	private RelativeLayout noshopcart, gobuyLayout;
	/**
	 * This is the value selectedAll writes into every selection entry. The handler sets it to the
	 * opposite of the reported all-selected state, so when the adapter reports true, the next
	 * checkbox click writes false to every entry.
	 */
	private boolean flag = true;
	private ShopCartReceiver receiver;
	private ImageButton imageButton;
	ImageView iv_loading;
	private AnimationDrawable loadingDrawable;
	MyGridView gridView;
	LinearLayout loading_layout;
	ScrollView scrollView;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// For what 10, obj must be a Float total. A positive total, for example 12.5f, shows
			// "12.50" after the currency sign and enables check-out and the delete button. Zero or
			// less resets the text to 0.00, disables check-out and hides delete.
			if (msg.what == 10) {
				float price = (Float) msg.obj;
				if (price > 0) {
					DecimalFormat df = new DecimalFormat("0.00");
					button.setEnabled(true);
					imageButton.setVisibility(View.VISIBLE);
					button.setBackgroundResource(R.drawable.button_stroke_selected);
					popTotalPrice.setText("￥" + df.format(price));
				} else {
					popTotalPrice.setText("￥0.00");
					button.setEnabled(false);
					imageButton.setVisibility(View.GONE);
					button.setBackgroundResource(R.drawable.gray_button_stroke);

				}
			} else if (msg.what == 11) {
				// For what 11, obj is a Boolean. The checkbox mirrors it, and flag takes its
				// negation so the next select-all click toggles.
				flag = !(Boolean) msg.obj;
				checkBox.setChecked((Boolean) msg.obj);
			}
		}
	};
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the layout is returned as the fragment's root view.
		view = inflater.inflate(R.layout.shopcart_fragment, null);
		button = (Button) view.findViewById(R.id.button1);
		// Check-out stays disabled until the handler reports a positive total.
		button.setEnabled(false);
		button.setBackgroundResource(R.drawable.gray_button_stroke);

		// This must be read before LoadShopCart, which branches on whether it is null.
		appSecret = getActivity()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("appSecret", null);

		// setView comes first because LoadShopCart and its callbacks touch swipe, listView,
		// noshopcart, gobuyLayout and loadingDrawable.
		setView();
		LoadShopCart();

		// Listens for "update_shopcart" broadcasts. The matching unregister is in onDestroyView,
		// so each created view registers exactly one receiver.
		receiver = new ShopCartReceiver();
		getActivity().registerReceiver(receiver,
				new IntentFilter("update_shopcart"));

		return view;
	}

	/**
	 * Initial load. Without appSecret it goes straight to updateShopcartList with the current
	 * list, which is empty at first, and that shows suggestions. Otherwise it flattens the
	 * server's shops into shoppingCarts and always builds a fresh adapter through
	 * updateShopcartList.
	 */
	public void LoadShopCart() {

		if (appSecret == null) {
			noshopcart.setVisibility(View.VISIBLE);
			gobuyLayout.setVisibility(View.GONE);
			updateShopcartList();
			
		} else {
			// The 3000 passed to HttpUtils is a timeout in milliseconds; the request runs
			// asynchronously and its callbacks update the views.
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "cart");
			params.addBodyParameter("action", "getCartinfo");
			params.addBodyParameter("sign", appSecret);
			params.addBodyParameter("token", "123");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONObject datajson = jsonObject
										.getJSONObject("data");
								JSONArray arydata = datajson
										.getJSONArray("data");

								// An empty array is detected by its text form. This branch only
								// shows the empty layout; hiding it for a non-empty cart is left
								// to the size check in updateShopcartList.
								if (arydata.toString().equals("[]")) {
									noshopcart.setVisibility(View.VISIBLE);
									gobuyLayout.setVisibility(View.GONE);
								}
								// Clearing before the refill keeps repeated loads from duplicating
								// items.
								shoppingCarts.clear();
								for (int i = 0; i < arydata.length(); i++) {
									JSONObject object = arydata
											.getJSONObject(i);
									// Each top-level element is one shop holding its own goods
									// array, and the loops below flatten them. For example, shop A
									// with goods g1 and g2 and shop B with g3 become g1, g2, g3 at
									// positions 0 to 2, each carrying its shop's shopid.
									JSONObject shop = object
											.getJSONObject("shop");
									String shopid = shop.getString("shopid");
									shop.getString("name");

									JSONArray goods = object
											.getJSONArray("goods");

									for (int j = 0; j < goods.length(); j++) {
										JSONObject goodsobject = goods
												.getJSONObject(j);
										String goodsid = goodsobject
												.getString("goodsid");
										String title = goodsobject
												.getString("title");
										String pic = goodsobject
												.getString("pic");
										String price = goodsobject
												.getString("price");
										String num = goodsobject
												.getString("num");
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
								// Any missing key throws here and stops the parse, so the list may
								// be partly filled and updateShopcartList is not reached for this
								// response.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request still ends the refresh indicator and the loading
							// animation before showing a short toast.
							swipe.setRefreshing(false);
							loadingDrawable.stop();
							loading_layout.setVisibility(View.GONE);
							Toast.makeText(getActivity(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Runs on swipe-refresh. It sends the same request as LoadShopCart but sets the empty and cart
	 * layouts both ways. It builds an adapter only when none exists yet; otherwise it refreshes
	 * the existing one in place.
	 */
	public void updateShopCart() {

		if (appSecret == null) {
			noshopcart.setVisibility(View.VISIBLE);
			gobuyLayout.setVisibility(View.GONE);
			updateShopcartList();
		} else {
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "cart");
			params.addBodyParameter("action", "getCartinfo");
			params.addBodyParameter("sign", appSecret);
			params.addBodyParameter("token", "123");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONObject datajson = jsonObject
										.getJSONObject("data");
								JSONArray arydata = datajson
										.getJSONArray("data");

								if (arydata.toString().equals("[]")) {
									noshopcart.setVisibility(View.VISIBLE);
									gobuyLayout.setVisibility(View.GONE);
								} else {
									noshopcart.setVisibility(View.GONE);
									gobuyLayout.setVisibility(View.VISIBLE);
								}
								shoppingCarts.clear();
								for (int i = 0; i < arydata.length(); i++) {
									JSONObject object = arydata
											.getJSONObject(i);
									JSONObject shop = object
											.getJSONObject("shop");
									String shopid = shop.getString("shopid");
									shop.getString("name");

									JSONArray goods = object
											.getJSONArray("goods");

									for (int j = 0; j < goods.length(); j++) {
										JSONObject goodsobject = goods
												.getJSONObject(j);
										String goodsid = goodsobject
												.getString("goodsid");
										String title = goodsobject
												.getString("title");
										String pic = goodsobject
												.getString("pic");
										String price = goodsobject
												.getString("price");
										String num = goodsobject
												.getString("num");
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
								if (adapter == null) {
									updateShopcartList();
								} else {
									// The existing adapter was built on this same list object, so
									// it is notified after the refill and then initData is called
									// on it.
									adapter.notifyDataSetChanged();
									adapter.initData();
								}
								// The refresh indicator is stopped here because the adapter-reuse
								// branch never goes through updateShopcartList.
								swipe.setRefreshing(false);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure the list and views keep their previous contents; only the
							// indicator stops and a toast is shown.
							swipe.setRefreshing(false);
							Toast.makeText(getActivity(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Reload used after a successful delete and for broadcasts with update_error 0. It re-reads
	 * appSecret and sends the request without a null branch. A failed request is ignored and
	 * leaves the current list and views unchanged.
	 */
	private void LoadandUpdateShopCart() {

		appSecret = getActivity()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("appSecret", null);
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "cart");
		params.addBodyParameter("action", "getCartinfo");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "123");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject
									.getJSONObject("data");
							JSONArray arydata = datajson.getJSONArray("data");

							// Unlike LoadShopCart, this sets both layouts from the response, so a
							// cart emptied by a delete switches to the empty view here.
							if (arydata.toString().equals("[]")) {
								noshopcart.setVisibility(View.VISIBLE);
								gobuyLayout.setVisibility(View.GONE);
							} else {
								noshopcart.setVisibility(View.GONE);
								gobuyLayout.setVisibility(View.VISIBLE);
							}
							shoppingCarts.clear();
							for (int i = 0; i < arydata.length(); i++) {
								JSONObject object = arydata.getJSONObject(i);
								JSONObject shop = object.getJSONObject("shop");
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
							if (adapter == null) {
								updateShopcartList();
							} else {
								adapter.notifyDataSetChanged();
								adapter.initData();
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This pairs with the registerReceiver call in onCreateView; the receiver lives only as
		// long as the fragment's view.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Always replaces the list adapter with a new one over shoppingCarts and clears every loading
	 * state. A non-empty list shows the cart. The else branch runs exactly when the list is empty
	 * and fetches up to 8 suggested goods for the grid; callers show the empty layout themselves.
	 */
	protected void updateShopcartList() {

		adapter = new ShopCartAdapter(handler, R.layout.shopcart_item,
				shoppingCarts, getActivity());
		
		listView.setAdapter(adapter);
		
		swipe.setRefreshing(false);
		loadingDrawable.stop();
		loading_layout.setVisibility(View.GONE);

		if (shoppingCarts.size() != 0) {
			noshopcart.setVisibility(View.GONE);
			gobuyLayout.setVisibility(View.VISIBLE);
		} else if(shoppingCarts.size() == 0 || appSecret == null){
			// Suggestions are requested without a sign value, so this also runs for a user with no
			// appSecret.
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								JSONObject jsondata = jsonObject
										.getJSONObject("data");
								JSONArray arylist = jsondata
										.getJSONArray("list");
								// A fresh list is built for each response and handed to
								// updateGridView, which keeps it for click lookups.
								List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
								for (int i = 0; i < arylist.length(); i++) {
									JSONObject goodsjson = arylist
											.getJSONObject(i);
									String goodsid = goodsjson
											.getString("goodsid");
									String title = goodsjson.getString("title");
									String pic = goodsjson.getString("pic");
									String sell = goodsjson.getString("sell");
									String price = goodsjson.getString("price");
									String oldprice = goodsjson
											.getString("oldprice");
									String shopid = goodsjson
											.getString("shopid");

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

								// The indicators are cleared again because this callback arrives
								// after the earlier clearing and may race with a refresh started
								// meanwhile.
								swipe.setRefreshing(false);
								loadingDrawable.stop();
								loading_layout.setVisibility(View.GONE);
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

	protected void updateGridView(final List<GoodsEntity> goodsEntities) {

		// This local adapter is separate from the cart adapter field and serves only the
		// suggestion grid.
		MyGridViewAdapter adapter = new MyGridViewAdapter(goodsEntities,
				getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				// Grid positions index the captured goodsEntities list, so each click opens the
				// detail screen for the item at that position.
				intent.putExtra("id", goodsEntities.get(position).getGoodsid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Looks up every view from the inflated root, starts the loading animation and wires all
	 * listeners; it needs view to be set already.
	 */
	private void setView() {

		iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) view.findViewById(R.id.loading_layout);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();

		swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_red_light);
		listView = (ListView) view.findViewById(R.id.listView1);
		button2 = (Button) view.findViewById(R.id.button2);
		imageButton = (ImageButton) view.findViewById(R.id.imageButton);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		popTotalPrice = (TextView) view.findViewById(R.id.textView4);
		// This uses the same id as button in onCreateView, so both fields point to the check-out
		// button.
		popCheckOut = (Button) view.findViewById(R.id.button1);

		noshopcart = (RelativeLayout) view.findViewById(R.id.noshopcart);
		gobuyLayout = (RelativeLayout) view.findViewById(R.id.gobuyLayout);

		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		scrollView.scrollBy(0, 0);

		final ClickListener cl = new ClickListener();

		checkBox.setOnClickListener(cl);
		popCheckOut.setOnClickListener(cl);
		imageButton.setOnClickListener(cl);

		// Starts MainFragmentActivity and finishes the activity hosting this fragment.
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MainFragmentActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Posting defers the call until the layout has been attached, so the refresh spinner shows
		// during the first load.
		swipe.post(new Runnable() {

			@Override
			public void run() {
				swipe.setRefreshing(true);
			}
		});

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateShopCart();
			}
		});

		// The cart list is flat, so a row position indexes shoppingCarts directly to find the
		// goodsid.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent intent = new Intent(getActivity(),
						GoodsDetailActivity.class);
				intent.putExtra("id", shoppingCarts.get(position).getGoodsid());
				startActivity(intent);

			}
		});

	}

	/**
	 * One instance handles the select-all checkbox, the check-out button and the delete button,
	 * dispatching on view id.
	 */
	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkBox1:
				selectedAll();
				break;
			case R.id.button1:
				goCheckOut();
				break;
			case R.id.imageButton:
				new AlertDialog.Builder(getActivity())
						.setMessage("是否要删除该商品")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										// The selected positions, such as "0,2", are each mapped
										// to the saleid of that cart item. The parameter sent is
										// then the saleids joined with a trailing comma, for
										// example "s0,s2,".
										String[] shopIndexs = deleteOrCheckOutShop()
												.split(",");

										HttpUtils httpUtils = new HttpUtils(3000);
										String url = "https://shop.example/index.php?p=api";
										RequestParams params = new RequestParams();
										params.addBodyParameter("name", "cart");
										params.addBodyParameter("token", "123");
										params.addBodyParameter("action",
												"delete");
										params.addBodyParameter("sign",
												appSecret);
										StringBuffer sb = new StringBuffer();
										for (String index : shopIndexs) {
											int position = Integer
													.valueOf(index);
											sb.append(shoppingCarts
													.get(position).getSaleid());
											sb.append(",");
										}
										params.addBodyParameter("saleid",
												sb.toString());

										httpUtils
												.send(HttpRequest.HttpMethod.POST,
														url,
														params,
														new RequestCallBack<String>() {

															@Override
															public void onSuccess(
																	ResponseInfo<String> responseInfo) {
																String json = responseInfo.result;
																try {
																	JSONObject jsonObject = new JSONObject(
																			json);
																	String delresult = jsonObject
																			.getString("error");
																	// An "error" value of "0" means the delete
																	// succeeded. The reload is started first, and the
																	// selection reset and empty check below do not wait
																	// for it.
																	if (delresult
																			.equals("0")) {
																		Toast.makeText(
																				getActivity(),
																				"删除成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		LoadandUpdateShopCart();

																		// Every selection entry up to the current list size
																		// is cleared, and the checkbox is unchecked, so no
																		// position stays selected after the delete.
																		for (int i = 0; i < shoppingCarts
																				.size(); i++) {
																			// 设置每一项都是false
																			ShopCartAdapter
																					.getIsSelected()
																					.put(i,
																							false);
																		}
																		checkBox.setChecked(false);
																		if(shoppingCarts.size() == 0){
																			// With update_error 1, this fragment's own receiver
																			// shows the empty-cart layout.
																			Intent intent = new Intent("update_shopcart");
																			intent.putExtra("update_error", 1);
																			getActivity().sendBroadcast(intent);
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
										// sent, before any response arrives.
										imageButton.setVisibility(View.GONE);
									}
								}).setNegativeButton("取消", null).create().show();
				break;
			}
		}
	}

	/**
	 * Passes the selected positions as a comma-separated string together with the whole list; the
	 * cast to Serializable selects the putExtra overload for each value.
	 */
	public void goCheckOut() {
		String shopIndex = deleteOrCheckOutShop();
		Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
		intent.putExtra("shopIndex", (Serializable) shopIndex);
		intent.putExtra("shopcarts", (Serializable) shoppingCarts);
		startActivity(intent);

	}

	/**
	 * Joins the positions marked true in the selection map, for example {0:true, 1:false, 2:true}
	 * gives "0,2," and then "0,2". It needs at least one selected item: with none, sb is empty and
	 * deleteCharAt(-1) throws StringIndexOutOfBoundsException. Every position also needs a map
	 * entry, because the Boolean is unboxed.
	 */
	private String deleteOrCheckOutShop() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < shoppingCarts.size(); i++) {
			if (ShopCartAdapter.getIsSelected().get(i)) {
				sb.append(i);
				sb.append(",");
			}
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();

	}

	/**
	 * Writes flag to every position of the current list, then redraws the rows from the map.
	 */
	public void selectedAll() {
		for (int i = 0; i < shoppingCarts.size(); i++) {
			ShopCartAdapter.getIsSelected().put(i, flag);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * update_error 0 reloads the cart, 1 shows the empty layout, and a missing extra yields -1,
	 * which is ignored.
	 */
	public class ShopCartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int error = intent.getIntExtra("update_error", -1);
			if (error == 0) {
				LoadandUpdateShopCart();
				// The reload is asynchronous, so select-all is reapplied to the list as it stands
				// now, using the current flag.
				if (checkBox.isChecked()) {
					selectedAll();
				}
			} else if (error == 1) {
				noshopcart.setVisibility(View.VISIBLE);
				gobuyLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a value saved while the fragment was paused is used by the
		// next refresh or delete.
		appSecret = getActivity()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.getString("appSecret", null);
	}

}
