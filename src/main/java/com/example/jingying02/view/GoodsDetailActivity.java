/*
 * Shows one product with banner pictures, price, shop, spec choices and two comment tabs, and
 * starts a purchase from it. onCreate sets up the views and comment fragments, then
 * LoadGoodsDetail posts for the product. The response fills goodsDetailEntity and the shop fields
 * before showGoods builds the spec buttons. Buying requires that response plus a stored login
 * secret, then fetches the address list and hands an order and an address to the confirm screen.
 * The chosen spec, if any, overrides the product's sale id and price in that order.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.GoodsDetailEntity;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.SpecChildEntity;
import com.example.jingying02.entity.SpecEntity;
import com.example.jingying02.fragment.CommentFragment;
import com.example.jingying02.fragment.CommentFragment1;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情 ("id"): the goods with its pictures and specs; buy now, its shop, the cart, and its
 * comments (all, with pictures).
 */
public class GoodsDetailActivity extends FragmentActivity implements XBanner.XBannerAdapter {
	/**
	 * Filled only by the detail response; until it arrives, tapping the shop passes null extras.
	 */
	private String goodsid, shopid, shopname, fare, pic;
	private GoodsDetailEntity goodsDetailEntity;
	/**
	 * Holds a single choice: the child button most recently tapped in any group. It starts as the
	 * first child of the first group.
	 */
	private SpecChildEntity selectedSpec;
	private TextView titleTv, priceTv, oldpriceTv, descriptionTv, shopTv;
	private LinearLayout specLayout;
	private XBanner banner;
	/**
	 * Index 0 holds all comments and index 1 holds comments with pictures; currentIndex is the one
	 * on screen, 0 by default.
	 */
	private Fragment[] commentFragments;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_goods_detail);
		goodsid = getIntent().getStringExtra("id");
		titleTv = (TextView) findViewById(R.id.textView1);
		priceTv = (TextView) findViewById(R.id.textView2);
		oldpriceTv = (TextView) findViewById(R.id.textView3);
		// The original price is drawn struck through.
		oldpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		descriptionTv = (TextView) findViewById(R.id.textView4);
		shopTv = (TextView) findViewById(R.id.textView5);
		specLayout = (LinearLayout) findViewById(R.id.specLayout);
		banner = (XBanner) findViewById(R.id.banner);
		// The banner asks this activity to draw each page through loadBanner.
		banner.setmAdapter(this);
		// 评价: 全部 / 有图
		commentFragments = new Fragment[] { new CommentFragment(goodsid), new CommentFragment1(goodsid) };
		// 旋转等重建时沿用系统恢复的评价页和正在显示的那页，不再叠加新的
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CommentFragment || fragment instanceof CommentFragment1) {
				// After a rebuild, such as a rotation, the fragments the system restored replace
				// the new ones, so the tabs are not added twice. The visible one sets
				// currentIndex.
				commentFragments[fragment instanceof CommentFragment ? 0 : 1] = fragment;
				if (!fragment.isHidden()) {
					currentIndex = fragment instanceof CommentFragment ? 0 : 1;
				}
			}
		}
		// Only the "all" tab is added up front; the picture tab is added the first time
		// showComments switches to it.
		if (!commentFragments[0].isAdded()) {
			getSupportFragmentManager().beginTransaction().add(R.id.comment_container, commentFragments[0]).commit();
		}
		LoadGoodsDetail();
	}

	/**
	 * Posts for the product's details and parses the whole response before touching any field. Any
	 * missing key throws JSONException, which is printed, and nothing is shown. In that case
	 * goodsDetailEntity stays null and buyNow does nothing.
	 */
	private void LoadGoodsDetail() {
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "appGoods");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "detail");
		params.addBodyParameter("goodsid", goodsid);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject datajson = new JSONObject(responseInfo.result).getJSONObject("data");
					GoodsDetailEntity entity = new GoodsDetailEntity();
					entity.setGoodsid(datajson.getString("goodsid"));
					entity.setTitle(datajson.getString("title"));
					entity.setPrice(datajson.getString("price"));
					entity.setOldprice(datajson.getString("oldprice"));
					entity.setDescription(datajson.getString("description"));
					entity.setSaleid(datajson.getString("saleid"));
					List<String> bannerImg = new ArrayList<String>();
					JSONArray arybanner = datajson.getJSONArray("bannerImg");
					for (int i = 0; i < arybanner.length(); i++) {
						bannerImg.add(arybanner.getString(i));
					}
					entity.setBannerImg(bannerImg);
					List<SpecEntity> specEntities = new ArrayList<SpecEntity>();
					JSONArray aryspec = datajson.getJSONArray("spec");
					for (int i = 0; i < aryspec.length(); i++) {
						JSONObject specjson = aryspec.getJSONObject(i);
						List<SpecChildEntity> children = new ArrayList<SpecChildEntity>();
						// Each spec group lists its options under "specChildEntities", each with a
						// name, a selectid and a price.
						JSONArray arychild = specjson.getJSONArray("specChildEntities");
						for (int j = 0; j < arychild.length(); j++) {
							JSONObject childjson = arychild.getJSONObject(j);
							children.add(new SpecChildEntity(childjson.getString("name"), childjson.getString("selectid"), childjson.getString("price")));
						}
						specEntities.add(new SpecEntity(specjson.getString("name"), children));
					}
					shopid = datajson.getString("shopid");
					shopname = datajson.getString("shopname");
					fare = datajson.getString("fare");
					pic = datajson.getString("pic");
					// Assigned only after the whole parse succeeds, and before showGoods, which
					// reads it.
					goodsDetailEntity = entity;
					showGoods(specEntities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(GoodsDetailActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Adds a label and a horizontal RadioGroup for each spec group. It runs once per successful
	 * detail load, which only onCreate starts.
	 */
	private void showGoods(List<SpecEntity> specEntities) {
		titleTv.setText(goodsDetailEntity.getTitle());
		priceTv.setText("￥" + goodsDetailEntity.getPrice());
		oldpriceTv.setText("￥" + goodsDetailEntity.getOldprice());
		descriptionTv.setText(goodsDetailEntity.getDescription());
		shopTv.setText(shopname);
		banner.setData(goodsDetailEntity.getBannerImg());
		for (SpecEntity specEntity : specEntities) {
			TextView nameTv = new TextView(this);
			nameTv.setText(specEntity.getName());
			specLayout.addView(nameTv);
			RadioGroup group = new RadioGroup(this);
			group.setOrientation(LinearLayout.HORIZONTAL);
			for (final SpecChildEntity child : specEntity.getSpecChildEntities()) {
				RadioButton button = new RadioButton(this);
				button.setText(child.getName());
				// A tap both checks the button within its own group and makes this option the one
				// used for price and ordering.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectSpec(child);
					}
				});
				group.addView(button);
				// 默认选中第一个规格
				if (selectedSpec == null) {
					button.setChecked(true);
					selectSpec(child);
				}
			}
			specLayout.addView(group);
		}
	}

	private void selectSpec(SpecChildEntity child) {
		selectedSpec = child;
		// The option's price replaces the product price on screen; the original price label does
		// not change.
		priceTv.setText("￥" + child.getPrice());
	}

	@Override
	public void loadBanner(XBanner banner, View view, int position) {
		// Positions match because the banner's data was set from this same list in showGoods.
		Glide.with(this).load(goodsDetailEntity.getBannerImg().get(position)).into((ImageView) view);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.cartTv:
			startActivity(new Intent(this, ShopCartActivity.class));
			break;
		case R.id.shopLayout:
			Intent intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("shopid", shopid);
			intent.putExtra("shopname", shopname);
			startActivity(intent);
			break;
		case R.id.radio0:
			showComments(0);
			break;
		case R.id.radio1:
			showComments(1);
			break;
		case R.id.button1:
			buyNow();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches the tabs by hiding the current fragment and showing the target, adding it on first
	 * use. Starting on 0, choosing 1 hides 0, adds and shows 1; choosing 0 again just hides 1 and
	 * shows 0. Choosing the open tab does nothing.
	 */
	private void showComments(int index) {
		if (index == currentIndex) {
			return;
		}
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(commentFragments[currentIndex]);
		if (!commentFragments[index].isAdded()) {
			transaction.add(R.id.comment_container, commentFragments[index]);
		}
		transaction.show(commentFragments[index]).commit();
		currentIndex = index;
	}

	/**
	 * 立即购买: needs a login and a delivery address (the default one, else the first).
	 */
	private void buyNow() {
		// Nothing happens until the detail response has been parsed.
		if (goodsDetailEntity == null) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String sign = sp.getString("appSecret", null);
		// No stored login secret means the user is sent to log in instead.
		if (sign == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "address");
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "list");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray aryaddress = new JSONObject(responseInfo.result).getJSONArray("data");
					AddressEntity addressEntity = null;
					for (int i = 0; i < aryaddress.length(); i++) {
						JSONObject jsonaddress = aryaddress.getJSONObject(i);
						// The first address is taken, then replaced by any address whose
						// "is_default" is "1". For [A (0), B (1), C (0)] the result is B; with
						// several defaults, the last one wins.
						if (addressEntity == null || jsonaddress.getString("is_default").equals("1")) {
							addressEntity = new AddressEntity();
							addressEntity.setId(jsonaddress.getString("id"));
							addressEntity.setProvince(jsonaddress.getString("province"));
							addressEntity.setCity(jsonaddress.getString("city"));
							addressEntity.setDistrict(jsonaddress.getString("district"));
							addressEntity.setDetail_address(jsonaddress.getString("detail_address"));
							addressEntity.setReceiver(jsonaddress.getString("receiver"));
							addressEntity.setReceiver_phone(jsonaddress.getString("receiver_phone"));
						}
					}
					// An empty list sends the user to manage addresses instead of ordering.
					if (addressEntity == null) {
						Toast.makeText(GoodsDetailActivity.this, "请先填写收货地址", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(GoodsDetailActivity.this, ManagerAddressActivity.class));
						return;
					}
					GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
					goodsOrderEntity.setGoodsid(goodsDetailEntity.getGoodsid());
					// Without a chosen spec, the product's own sale id, its price and an empty
					// spec name are used.
					goodsOrderEntity.setSaleid(selectedSpec != null ? selectedSpec.getSelectid() : goodsDetailEntity.getSaleid());
					goodsOrderEntity.setTitle(goodsDetailEntity.getTitle());
					goodsOrderEntity.setPic(pic);
					goodsOrderEntity.setPrice(selectedSpec != null ? selectedSpec.getPrice() : goodsDetailEntity.getPrice());
					goodsOrderEntity.setCatename(selectedSpec != null ? selectedSpec.getName() : "");
					// Buy-now always orders a quantity of one.
					goodsOrderEntity.setNum("1");
					goodsOrderEntity.setFare(fare);
					goodsOrderEntity.setShopid(shopid);
					goodsOrderEntity.setShopname(shopname);
					Intent intent = new Intent(GoodsDetailActivity.this, ConfirmOrderActivity.class);
					intent.putExtra("goodsOrderEntity", goodsOrderEntity);
					intent.putExtra("addressEntity", addressEntity);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(GoodsDetailActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
