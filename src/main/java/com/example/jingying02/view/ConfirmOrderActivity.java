/*
 * Shows an order confirmation screen built either from one "buy now" item passed in the intent or
 * from chosen shopping-cart entries, then submits the order and opens payment. init picks the
 * path: with no "shopIndex" extra, NowBuy reads the item from the intent; otherwise LoadOrderList
 * posts the cart lines to the server and groups the reply by shop. Both paths end in
 * loadGoodsOrder, which inflates one card per shop whose edits (delivery choice, visit time,
 * message) are written back into shopGoodsEntities, kept index-aligned with orderViews. onResume
 * reloads the address list, and doClick reads the edited entities to send the confirm request and
 * start PayActivity.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.PayEntity;
import com.example.jingying02.entity.ShopGoodsEntity;
import com.example.jingying02.entity.ShoppingCart;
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

public class ConfirmOrderActivity extends Activity {
	private TextView titleTv;
	private TextView receiverTv;
	private TextView phoneTv;
	private TextView addressTv;
	private TextView typeTv;
	private TextView priceTv;
	private TextView totalpriceTv;
	private TextView fareTv;
	private TextView totalfareTv;
	private TextView totalnumTv;
	
	private RelativeLayout bindphoneLayout;
	private TextView userphoneTv;
	
	LinearLayout loading_layout;
	AnimationDrawable loadingDrawable;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private List<ShoppingCart> shoppingCarts;
	/**
	 * Sum of count × price over the selected carts, built in init; e.g. carts of "12.5"×"2" and
	 * "3"×"1" give 25.0 + 3.0 = 28.0.
	 */
	private float allPrice = 0;
	private List<String> locals = new ArrayList<String>();
	private List<String> messages = new ArrayList<String>();
	
	/**
	 * Filled from the "data" object of the submit response in LoadOrderList.
	 */
	private String sum_money;
	private String total_fee;
	private String defaultPayby;
	private TextView blankTv;
	RelativeLayout relativeLayout2;
	
	/**
	 * One entry per shop card; the card index is shared with orderViews and with the "id" extra
	 * passed to PubTimeActivity.
	 */
	List<ShopGoodsEntity> shopGoodsEntities = new ArrayList<ShopGoodsEntity>();
	private LinearLayout orderLayout;
	private RelativeLayout detailLayout;
	/**
	 * Inflated shop cards in the order loadGoodsOrder adds them, so orderViews.get(i) is the card
	 * for shopGoodsEntities.get(i).
	 */
	List<View> orderViews = new ArrayList<View>();
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Lollipop and later, content is laid out behind a transparent status bar; older
		// versions get a theme without an action bar, set before setContentView so it applies to
		// the inflated layout.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_confirm_order);
		// setView must run before init, because both init paths write straight into the bound
		// views.
		setView();
		init();
	}

	/**
	 * Buy-now path: a single item and its address arrive as serializable intent extras, so no
	 * server call is needed to build the card.
	 */
	private void NowBuy() {
		List<GoodsOrderEntity> goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
		Intent intent = getIntent();
		GoodsOrderEntity goodsOrderEntity = (GoodsOrderEntity) intent.getSerializableExtra("goodsOrderEntity");
		// loadAddress dereferences this field at once, so the caller must supply a non-null
		// "addressEntity".
		addressEntity = (AddressEntity) intent.getSerializableExtra("addressEntity");
		goodsOrderEntities.add(goodsOrderEntity);
		loadAddress();
		// Both strings are parsed, then multiplied; e.g. price "12.5" and num "2" show "25.0元".
		double p = Double.valueOf(goodsOrderEntity.getPrice())*Integer.valueOf(goodsOrderEntity.getNum());
		totalpriceTv.setText(p + "元");
		totalfareTv.setText("运费："+goodsOrderEntity.getFare() + "元");
		// No shopid is set on this group, which is what makes doClick take its single-item branch
		// and read the shop id from the goods item instead.
		ShopGoodsEntity shopGoodsEntity = new ShopGoodsEntity();
		shopGoodsEntity.setGoodsOrderEntities(goodsOrderEntities);
		shopGoodsEntities.add(shopGoodsEntity);
		loadGoodsOrder(shopGoodsEntities);
	}
	
	private void setView() {
		receiverTv = (TextView) findViewById(R.id.textView2);
		phoneTv = (TextView) findViewById(R.id.textView5);
		addressTv = (TextView) findViewById(R.id.textView4);
		blankTv = (TextView) findViewById(R.id.textView3);
		
		titleTv = (TextView) findViewById(R.id.title);
		typeTv = (TextView) findViewById(R.id.textView6);
		priceTv = (TextView) findViewById(R.id.textView7);
		fareTv = (TextView) findViewById(R.id.textView8);
		totalnumTv = (TextView) findViewById(R.id.textView9);
		
		bindphoneLayout = (RelativeLayout) findViewById(R.id.bindphoneLayout);
		
		totalpriceTv = (TextView) findViewById(R.id.textView14);
		totalfareTv = (TextView) findViewById(R.id.textView15);
		// The fare line stays hidden, so the fare text set later on it is never shown.
		totalfareTv.setVisibility(View.GONE);
		
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		
		ImageView iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The cast needs the loading image's drawable to be an AnimationDrawable; the animation
		// runs until loadGoodsOrder or a failed request stops it.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();
	}

	private void init() {
		shoppingCarts = new ArrayList<ShoppingCart>();
		//获得intent 把传递的购物车索引提取出
		String  shopIndex = getIntent().getStringExtra("shopIndex");
		// A missing "shopIndex" extra selects the buy-now path; any value selects the cart path.
		if (shopIndex == null) {
			NowBuy();
		}else {
			ArrayList<ShoppingCart> carts = (ArrayList<ShoppingCart>) getIntent().getSerializableExtra("shopcarts");
			//保存索引的string串转化为数组string类型
			String[] shopIndexs = shopIndex.split(",");
			for (String s : shopIndexs) {
				int position = Integer.valueOf(s);
				// 根据每个索引遍历获取商品并计算最终总价
				ShoppingCart shoppingCart = carts.get(position);
				float shopPrice = Float.valueOf(shoppingCart.getPrice());
				int num = Integer.valueOf(shoppingCart.getCount());
				allPrice += (num * shopPrice);
				
				shoppingCarts.add(shoppingCart);		
			}
			LoadOrderList();
		}
	}
	
	/**
	 * Address used for the order; set by NowBuy, the submit response and loadAddressList. null
	 * means no address, which doClick checks before submitting.
	 */
	AddressEntity addressEntity;
	private void LoadOrderList() {
		// 获得访问地址
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		//添加传递的参数：名称,token,动作
		params.addBodyParameter("name", "order_submit");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action","submit");
		// Each cart adds goods[saleid]=saleid and post[shopid][saleid][num]=count; e.g. shop "5",
		// sale "17", count "2" give goods[17]=17 and post[5][17][num]=2.
		for (int i = 0; i < shoppingCarts.size(); i++) {
			ShoppingCart shoppingCart = shoppingCarts.get(i);
			String shopid = shoppingCart.getShopid();
			String saleid = shoppingCart.getSaleid();
			String count = shoppingCart.getCount();
			params.addBodyParameter("goods["+saleid+"]",saleid);
			params.addBodyParameter("post["+shopid+"]["+saleid+"][num]",count);
		}
		// The sign value is whatever "appSecret" was saved under "userInfo", or null if nothing
		// was saved.
		SharedPreferences sp = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		String appSecret = sp.getString("appSecret", null);
		params.addBodyParameter("sign",appSecret);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject datajson = jsonObject.getJSONObject("data");
					sum_money = datajson.getString("sum_money");
					total_fee = datajson.getString("total_fee");
					defaultPayby = datajson.getString("defaultPayby");
					// If "address" or any of its fields is missing, getJSONObject/getString throw
					// and control jumps to the catch block, which rebuilds the cards without an
					// address.
					JSONObject jsonaddress = datajson.getJSONObject("address");
						String id = jsonaddress.getString("id");
						String province = jsonaddress.getString("province");
						String city = jsonaddress.getString("city");
						String district = jsonaddress.getString("district");
						String detail_address = jsonaddress.getString("detail_address");
						String uid = jsonaddress.getString("uid");
						String is_default = jsonaddress.getString("is_default");
						String receiver = jsonaddress.getString("receiver");
						String receiver_phone = jsonaddress.getString("receiver_phone");
						receiverTv.setVisibility(View.VISIBLE);
						phoneTv.setVisibility(View.VISIBLE);
						addressTv.setVisibility(View.VISIBLE);
						blankTv.setVisibility(View.GONE);
						addressEntity = new AddressEntity();
						addressEntity.setId(id);
						addressEntity.setProvince(province);
						addressEntity.setCity(city);
						addressEntity.setDistrict(district);
						addressEntity.setDetail_address(detail_address);
						addressEntity.setUid(uid);
						addressEntity.setIs_default(is_default);
						addressEntity.setReceiver(receiver);
						addressEntity.setReceiver_phone(receiver_phone);
					// Shows the parsed address; the field must be set on the line above first.
					loadAddress();
					// Each "cartinfo" element is one shop with a "goods" array; it becomes a
					// ShopGoodsEntity with its shopid set, so doClick later sends these with the
					// per-shop branch.
					JSONArray arycartinfo = datajson.getJSONArray("cartinfo");
					for (int i = 0; i < arycartinfo.length(); i++) {
						JSONObject jsoncartinfo = arycartinfo.getJSONObject(i);
						JSONObject shopjson = jsoncartinfo.getJSONObject("shop");
						String shopid = shopjson.getString("shopid");
						String name = shopjson.getString("name");
						JSONArray goodsary = jsoncartinfo.getJSONArray("goods");
						List<GoodsOrderEntity> goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
						for (int j = 0; j < goodsary.length(); j++) {
							JSONObject goodsjson = goodsary.getJSONObject(j);
								String goodsid = goodsjson.getString("goodsid");
								String saleid = goodsjson.getString("saleid");
								String title = goodsjson.getString("title");
								String pic = goodsjson.getString("pic");
								String cateid = goodsjson.getString("cateid");
								String price = goodsjson.getString("price");
								String num = goodsjson.getString("num");
								String local = goodsjson.getString("local");
								String money = goodsjson.getString("money");
								String fare = goodsjson.getString("fare");
								String catename = goodsjson.getString("catename");
								
								GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
								goodsOrderEntity.setGoodsid(goodsid);
								goodsOrderEntity.setSaleid(saleid);
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setLocal(local);
								goodsOrderEntity.setMoney(money);
								goodsOrderEntity.setFare(fare);
								goodsOrderEntity.setCatename(catename);
								
								goodsOrderEntities.add(goodsOrderEntity);
						}
						ShopGoodsEntity shopGoodsEntity = new ShopGoodsEntity();
						shopGoodsEntity.setShopid(shopid);
						shopGoodsEntity.setName(name);
						shopGoodsEntity.setGoodsOrderEntities(goodsOrderEntities);
						
						shopGoodsEntities.add(shopGoodsEntity);
					}
					String sum_money = datajson.getString("sum_money");
					String total_fee = datajson.getString("total_fee");
					loadGoodsOrder(shopGoodsEntities);
					// The displayed total is the server's sum_money, not the locally summed
					// allPrice.
					totalpriceTv.setText(sum_money+"元");
					totalfareTv.setText("运费："+total_fee+"元");
				} catch (JSONException e) {
					e.printStackTrace();
					// Fallback for a reply with no usable address: the blank-address prompt is
					// shown and the shop cards are built from "cartinfo" alone.
					try {
						receiverTv.setVisibility(View.GONE);
						phoneTv.setVisibility(View.GONE);
						addressTv.setVisibility(View.GONE);
						blankTv.setVisibility(View.VISIBLE);
						
						JSONObject jsonObject = new JSONObject(json);
						JSONObject datajson = jsonObject.getJSONObject("data");
						JSONArray arycartinfo = datajson.getJSONArray("cartinfo");
						for (int i = 0; i < arycartinfo.length(); i++) {
							JSONObject jsoncartinfo = arycartinfo.getJSONObject(i);
							JSONObject shopjson = jsoncartinfo.getJSONObject("shop");
							String shopid = shopjson.getString("shopid");
							String name = shopjson.getString("name");
							JSONArray goodsary = jsoncartinfo.getJSONArray("goods");
							List<GoodsOrderEntity> goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
							for (int j = 0; j < goodsary.length(); j++) {
								JSONObject goodsjson = goodsary.getJSONObject(j);
									String goodsid = goodsjson.getString("goodsid");
									String saleid = goodsjson.getString("saleid");
									String title = goodsjson.getString("title");
									String pic = goodsjson.getString("pic");
									String cateid = goodsjson.getString("cateid");
									String price = goodsjson.getString("price");
									String num = goodsjson.getString("num");
									String local = goodsjson.getString("local");
									String money = goodsjson.getString("money");
									String fare = goodsjson.getString("fare");
									String catename = goodsjson.getString("catename");
									
									GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
									goodsOrderEntity.setGoodsid(goodsid);
									goodsOrderEntity.setSaleid(saleid);
									goodsOrderEntity.setTitle(title);
									goodsOrderEntity.setPic(pic);
									goodsOrderEntity.setCateid(cateid);
									goodsOrderEntity.setPrice(price);
									goodsOrderEntity.setNum(num);
									goodsOrderEntity.setLocal(local);
									goodsOrderEntity.setMoney(money);
									goodsOrderEntity.setFare(fare);
									goodsOrderEntity.setCatename(catename);
									
									goodsOrderEntities.add(goodsOrderEntity);
							}
							ShopGoodsEntity shopGoodsEntity = new ShopGoodsEntity();
							shopGoodsEntity.setShopid(shopid);
							shopGoodsEntity.setName(name);
							shopGoodsEntity.setGoodsOrderEntities(goodsOrderEntities);
							
							shopGoodsEntities.add(shopGoodsEntity);
						}
						String sum_money = datajson.getString("sum_money");
						String total_fee = datajson.getString("total_fee");
						loadGoodsOrder(shopGoodsEntities);
						totalpriceTv.setText(sum_money+"元");
						totalfareTv.setText("运费："+total_fee+"元");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Stops the spinner so it does not run forever; the order content stays hidden
				// because loadGoodsOrder is not reached.
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
				Toast.makeText(ConfirmOrderActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * Inflates one confirm_order_item card per shop into linearLayout and one confirm_goods_item
	 * row per item into that card, then wires the radio buttons, the time row and the message row
	 * so that user choices update the entities doClick later reads.
	 */
	protected void loadGoodsOrder(List<ShopGoodsEntity> shopGoodsEntities) {
		// Shared across all shops, so the delivery-button check in the click listener looks at
		// every item on the screen, not just one card.
		final List<RadioButton> buttons = new ArrayList<RadioButton>();
		for (int i = 0; i < shopGoodsEntities.size(); i++) {
			// Card index captured for the listeners; it addresses both orderViews and
			// shopGoodsEntities.
			final int position = i;
			View orderview = View.inflate(this, R.layout.confirm_order_item, null);
			final TextView textView = (TextView) orderview.findViewById(R.id.shopname);
			LinearLayout linearLayout1 = (LinearLayout) orderview.findViewById(R.id.linearLayout1);
			final RelativeLayout editTimeLayout = (RelativeLayout) orderview.findViewById(R.id.edittimeLayout);
			RelativeLayout messageLayout = (RelativeLayout) orderview.findViewById(R.id.messageLayout);
			final ShopGoodsEntity shopGoodsEntity= shopGoodsEntities.get(i);
			
			textView.setText(shopGoodsEntity.getName());
			
			List<GoodsOrderEntity> goodsOrderEntities = shopGoodsEntity.getGoodsOrderEntities();
			for (int j = 0; j < goodsOrderEntities.size(); j++) {
				// 添加商品item布局
				View goodsview = View.inflate(this, R.layout.confirm_goods_item, null);
				final ImageView picIv = (ImageView) goodsview.findViewById(R.id.imageView1);
				TextView titleTv = (TextView) goodsview.findViewById(R.id.title);
				TextView typeTv = (TextView) goodsview.findViewById(R.id.textView16);
				TextView moneyTv = (TextView) goodsview.findViewById(R.id.textView7);
				TextView fareTv = (TextView) goodsview.findViewById(R.id.textView8);
				final RadioButton checkBox1 = (RadioButton) goodsview.findViewById(R.id.check01); //外卖配送
				RadioButton checkBox2 = (RadioButton) goodsview.findViewById(R.id.check02); //到店消费
				buttons.add(checkBox1);
				final GoodsOrderEntity goodsOrderEntity = goodsOrderEntities.get(j);
				// The initial local value comes from whichever radio button the layout leaves
				// checked: "1" for delivery, "2" for in-store; if neither is checked the parsed
				// value is kept.
				if (checkBox1.isChecked()) {
					goodsOrderEntity.setLocal("1");
				}else if (checkBox2.isChecked()) {
					goodsOrderEntity.setLocal("2");
				}
				// Loads the picture URL into the image view asynchronously.
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				bitmapUtils.display(picIv, goodsOrderEntity.getPic());
				titleTv.setText(goodsOrderEntity.getTitle());
				// A shop name carried on the item itself replaces the group name on the card
				// header.
				if (goodsOrderEntity.getShopname() != null) {
					textView.setText(goodsOrderEntity.getShopname());
				}
				typeTv.setText("类型："+goodsOrderEntity.getCatename());
				moneyTv.setText(goodsOrderEntity.getPrice() + "x" + goodsOrderEntity.getNum());
				fareTv.setText("(邮费" + goodsOrderEntity.getFare() + "元)");
				String farestr = goodsOrderEntity.getFare();
				Float.valueOf(farestr).floatValue();
				
				// Choosing delivery sets local "1" and hides the time row, then shows it again if
				// any delivery button on the screen is still unchecked; e.g. with two items where
				// the other one is still in-store, the row stays visible.
				checkBox1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (checkBox1.isChecked()) {
							goodsOrderEntity.setLocal("1");
							editTimeLayout.setVisibility(View.GONE);
							for (int k = 0; k < buttons.size(); k++) {
								if (!buttons.get(k).isChecked()) {
									editTimeLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				});
				// Choosing in-store sets local "2" and shows the time row, because doClick rejects
				// in-store items that have no visit time.
				checkBox2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						goodsOrderEntity.setLocal("2");
						editTimeLayout.setVisibility(View.VISIBLE);
					}
				});
				linearLayout1.addView(goodsview);
			}
			// Opens the time picker with this card's index and its current time text; the result
			// returns to onActivityResult under request code 200.
			editTimeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ConfirmOrderActivity.this,PubTimeActivity.class);
					intent.putExtra("id", position);
					TextView datetimeTv = (TextView) orderViews.get(position).findViewById(R.id.textView19);
					String datetime = datetimeTv.getText().toString();
					intent.putExtra("datetime", datetime);
					startActivityForResult(intent, 200);
				}
			});
			final TextView messageTv = (TextView) orderview.findViewById(R.id.textView18);
			// The dialog's confirm button stores the text on the shop entity, which doClick sends
			// as orderMsg[shopid], and echoes it on the card.
			messageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final EditText editText = new EditText(ConfirmOrderActivity.this);
					new AlertDialog.Builder(ConfirmOrderActivity.this).setTitle("请输入给店家留言内容")
							.setView(editText).setPositiveButton("完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							//填入完成，在Shopentity对象添加上留言
							shopGoodsEntity.setMessage(editText.getText().toString());
							messageTv.setText(editText.getText().toString());
						}
					}).setNegativeButton("取消", null).create().show();
				}
			});
			linearLayout.addView(orderview);
			orderViews.add(orderview);
		}
		// Only after all cards are built is the loading view swapped for the scroll content and
		// the bottom bar.
		loadingDrawable.stop();
		loading_layout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		relativeLayout2.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// A null result, e.g. when the picker is cancelled, leaves every time unchanged.
			if (data == null || "".equals(data)) {
				
			}else{
				// Only the card whose index equals the returned "id" gets the "pubtime" value; the
				// default -1 matches no card. Storing it on the entity clears the in-store time
				// check in doClick.
				for (int i = 0; i < shopGoodsEntities.size(); i++) {
					TextView datetimeTv = (TextView) orderViews.get(i).findViewById(R.id.textView19);
					int id = data.getIntExtra("id", -1);
					if (id == i) {
						String datetime = data.getStringExtra("pubtime");
						datetimeTv.setText(datetime);
						ShopGoodsEntity shopGoodsEntity = shopGoodsEntities.get(i);
						shopGoodsEntity.setDate(datetime);
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Dispatches clicks by view id: back, submit order, or the address bar.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			// With no address the order is not sent; the user is sent to address management, and
			// onResume reloads the address on return.
			if (addressEntity == null) {
				Toast.makeText(this, "请先填写收货地址", Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(ConfirmOrderActivity.this,ManagerAddressActivity.class);
				startActivity(intent1);
			}else{
				HttpUtils httpUtils = new HttpUtils(3000);
				String url = "https://shop.example/index.php?p=api";
				RequestParams params = new RequestParams();
				//添加传递的参数：名称,token,动作
				params.addBodyParameter("name", "order_submit");
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action","confirm");
				// Builds the confirm request from the edited entities, one block of parameters per
				// shop group.
				for (int i = 0; i < shopGoodsEntities.size(); i++) {
					final ShopGoodsEntity shopGoodsEntity = shopGoodsEntities.get(i);
					String shopid = shopGoodsEntity.getShopid();
					
					// Cart-path groups carry a shopid; the buy-now group does not, so the else
					// branch takes the shop id from its single item.
					if (shopid != null) {
						List<GoodsOrderEntity> goodsOrderEntities = shopGoodsEntity.getGoodsOrderEntities();
						List<String> locals = new ArrayList<String>();
						for (int j = 0; j < goodsOrderEntities.size(); j++) {
							GoodsOrderEntity goodsOrderEntity = goodsOrderEntities.get(j);
							String saleid = goodsOrderEntity.getSaleid();
							String num = goodsOrderEntity.getNum();
							String local = goodsOrderEntity.getLocal();
							// e.g. shop "5", sale "17", num "2", local "2" add post[5][17]=2 and
							// local[5][17]=2.
							params.addBodyParameter("post["+shopid+"]["+saleid+"]", num);
							params.addBodyParameter("local["+shopid+"]["+saleid+"]", local);
							locals.add(local);
						}
						params.addBodyParameter("orderMsg["+shopid+"]", shopGoodsEntity.getMessage());
						// Any in-store item in a shop needs a visit time; the method returns
						// before sending, so nothing is submitted until a time is picked.
						for (int j = 0; j < locals.size(); j++) {
							if (locals.get(j).equals("2")) {
								if (shopGoodsEntity.getDate() == null) {
									Toast.makeText(this, "请输入到店消费时间", Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
						
						if (shopGoodsEntity.getDate() != null) {
							params.addBodyParameter("shop["+shopid+"][toshop_time]", shopGoodsEntity.getDate());
						}
						
					}else{
						List<GoodsOrderEntity> goodsOrderEntities = shopGoodsEntity.getGoodsOrderEntities();
						// The buy-now group holds exactly one item, added in NowBuy, so index 0 is
						// that item.
						GoodsOrderEntity goodsOrderEntity = goodsOrderEntities.get(0);
						String saleid = goodsOrderEntity.getSaleid();
						String nowshopid = goodsOrderEntity.getShopid();
						String num = goodsOrderEntity.getNum();
						params.addBodyParameter("post["+nowshopid+"]"+"["+saleid+"]", num);
						params.addBodyParameter("orderMsg["+nowshopid+"]", shopGoodsEntity.getMessage());
						
						String local = goodsOrderEntity.getLocal();
						params.addBodyParameter("local["+nowshopid+"]"+"["+saleid+"]", local);
						
						// Same rule as the cart branch: an in-store choice without a visit time
						// stops the submit.
						if (local.equals("2")) {
							if (shopGoodsEntity.getDate() == null) {
								Toast.makeText(this, "请输入到店消费时间", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (shopGoodsEntity.getDate() != null) {
							params.addBodyParameter("shop["+nowshopid+"][toshop_time]", shopGoodsEntity.getDate());
						}
					}
				}
				// The chosen address id goes in the "is_default" field; the payment method is
				// fixed to "alipay".
				params.addBodyParameter("is_default",addressEntity.getId());
				params.addBodyParameter("payby", "alipay");
				params.addBodyParameter("android","1");
				params.addBodyParameter("is_ajax","1");
				SharedPreferences sp = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
				String appSecret = sp.getString("appSecret", null);
				params.addBodyParameter("sign",appSecret);
				
				// An "error" of "0" means the order was created; the payment details are packed
				// into a PayEntity for PayActivity, and any other value shows the server's "msg".
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String error = jsonObject.getString("error");
							if (error.equals("0")) {
								JSONObject datajson = jsonObject.getJSONObject("data");
								int fare = datajson.getInt("fare");
								JSONObject paymentjson = datajson.getJSONObject("payment");
								JSONObject jsondef_pay = paymentjson.getJSONObject("def_pay");
								String cur_money = jsondef_pay.getString("cur_money");
								String order_id = paymentjson.getString("order_id");
								String ordersid = paymentjson.getString("ordersid");
								String url = paymentjson.getString("url");
								PayEntity payEntity = new PayEntity();
								payEntity.setCur_money(cur_money);
								payEntity.setOrder_id(order_id);
								payEntity.setOrdersid(ordersid);
								payEntity.setUrl(url);
								payEntity.setFare(fare);
								
								Intent intent = new Intent(ConfirmOrderActivity.this,PayActivity.class);
								intent.putExtra("payEntity", payEntity);
								startActivity(intent);
								//创建意图对象,设置发送广播的行为码
								Intent intent11 = new Intent("update_shopcart");
								intent11.putExtra("update_error", 0);
								sendBroadcast(intent11);
							}else{
								Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ConfirmOrderActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
					}

				});
			}
			break;
		// The address bar opens address management; the new address is picked up in onResume.
		case R.id.relativeLayout2:
			Intent intent = new Intent(ConfirmOrderActivity.this,ManagerAddressActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the current addressEntity, which must be non-null; the full address is province, city,
	 * district and detail joined with no separators.
	 */
	protected void loadAddress() {
		receiverTv.setVisibility(View.VISIBLE);
		phoneTv.setVisibility(View.VISIBLE);
		addressTv.setVisibility(View.VISIBLE);
		blankTv.setVisibility(View.GONE);
		receiverTv.setText("收货人："+addressEntity.getReceiver());
		phoneTv.setText(addressEntity.getReceiver_phone());
		addressTv.setText("收货地址："+addressEntity.getProvince()+addressEntity.getCity()+addressEntity.getDistrict()+addressEntity.getDetail_address());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadAddressList();
	}
	
	/**
	 * Fetches the user's saved addresses and makes the first one the order address, replacing any
	 * address set by NowBuy or the submit response.
	 */
	public void loadAddressList() {
		SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String sign = sp.getString("appSecret", null);
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "address");
		params.addBodyParameter("sign",sign);
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action","list");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray aryaddress = jsonObject.getJSONArray("data");
					List<AddressEntity> addressEntities = new ArrayList<AddressEntity>();
					for (int i = 0; i < aryaddress.length(); i++) {
						JSONObject jsonaddress = aryaddress.getJSONObject(i);
						String id = jsonaddress.getString("id");
						String province = jsonaddress.getString("province");
						String city = jsonaddress.getString("city");
						String district = jsonaddress.getString("district");
						String detail_address = jsonaddress.getString("detail_address");
						String uid = jsonaddress.getString("uid");
						String is_default = jsonaddress.getString("is_default");
						String receiver = jsonaddress.getString("receiver");
						String receiver_phone = jsonaddress.getString("receiver_phone");
						String full_address = jsonaddress.getString("full_address");
						
						AddressEntity addressEntity = new AddressEntity();
						addressEntity.setId(id);
						addressEntity.setProvince(province);
						addressEntity.setCity(city);
						addressEntity.setDistrict(district);
						addressEntity.setDetail_address(detail_address);
						addressEntity.setUid(uid);
						addressEntity.setIs_default(is_default);
						addressEntity.setReceiver(receiver);
						addressEntity.setReceiver_phone(receiver_phone);
						addressEntity.setFull_address(full_address);
						
						addressEntities.add(addressEntity);
					}
					// An empty list clears addressEntity and shows the blank prompt, so the submit
					// button redirects to address management.
					if (addressEntities.size() != 0) {
						AddressEntity addressEntity = addressEntities.get(0);
						ConfirmOrderActivity.this.addressEntity = addressEntity;
						loadAddress();
					}else{
						ConfirmOrderActivity.this.addressEntity = null;
						receiverTv.setVisibility(View.GONE);
						phoneTv.setVisibility(View.GONE);
						addressTv.setVisibility(View.GONE);
						blankTv.setVisibility(View.VISIBLE);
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

}
