/*
 * Tests the cart, checkout, in-store time picker and payment screens against the shop server. Each
 * test logs in or sets a seeded appSecret and opens a cart, either as the main screen's tab or as
 * ShopCartActivity. It acts on rows and dialogs, then checks the totals shown, the next screens
 * started and, through api, the server's own cart and orders. The seed-secret-1 cart has three
 * rows in two shops; seed-secret-3 starts empty. The tall screen qualifier lets every list row be
 * laid out as a child view, which the row counts rely on.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.fragment.ShopCartFragment;
import com.example.jingying02.view.ConfirmOrderActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.MyOrderActivity;
import com.example.jingying02.view.PayActivity;
import com.example.jingying02.view.PubTimeActivity;
import com.example.jingying02.view.ShopCartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The cart, the confirmed order with its in-store time, the payment hand-off. */
@Config(qualifiers = "w360dp-h1200dp")
public class CartOrderJobsTest extends AppTestCase {

	/** A request straight to the shop server, to set up or check its data. */
	static JSONObject api(String... kv) throws Exception {
		// kv alternates names and values, and each value is URL-encoded after the fixed token; an
		// odd count fails on the missing value. For example, api("name","cart","action","add")
		// posts token=123&name=cart&action=add.
		StringBuilder body = new StringBuilder("token=123");
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example/index.php?p=api").openConnection();
		// Asking for output makes HttpURLConnection send a POST carrying this form body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole response as one string.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	static JSONArray serverCart(String sign) throws Exception {
		// Returns the cart's entries per shop, each with its own goods array, as the later length
		// checks read them.
		return api("name", "cart", "action", "getCartinfo", "sign", sign).getJSONObject("data").getJSONArray("data");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checks the latest dialog's message, presses its positive button, then lets the main looper
	 * run the click's work.
	 */
	static void positive(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Sends a down and an up 50 ms apart at the view's centre, in its parent's coordinates, so a
	 * wheel takes it as a tap on that row. x assumes the view starts at the parent's left edge; a
	 * row with top 96 and height 48 is hit at y 120.
	 */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
		ViewGroup parent = (ViewGroup) view.getParent();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The cart tab of a new main screen, just opened. */
	private ShopCartFragment cartFragment() {
		// A fresh main screen on each call, so every test starts from a newly loaded cart.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// radio3 selects the cart tab; the loop keeps the last ShopCartFragment found, or null if
		// there is none.
		main.findViewById(R.id.radio3).performClick();
		idle();
		ShopCartFragment cart = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShopCartFragment) {
				cart = (ShopCartFragment) f;
			}
		}
		return cart;
	}

	/** The cart tab of the main screen once its rows (or its empty view) are shown. */
	private View cartTab(int rows) {
		View cart = cartFragment().getView();
		ListView list = cart.findViewById(R.id.listView1);
		View empty = cart.findViewById(R.id.noshopcart);
		// With rows 0, an empty list is not enough: the empty view must also show, because an
		// unloaded list has no children either.
		waitFor("cart shown", () -> list.getChildCount() == rows && (rows > 0 || empty.getVisibility() == View.VISIBLE));
		return cart;
	}

	/** From the cart tab, every goods selected, to the confirm order screen once its preview is shown. */
	private ConfirmOrderActivity checkoutAll() {
		View bar = cartTab(3).findViewById(R.id.gobuyLayout);
		bar.findViewById(R.id.checkBox1).performClick();
		idle();
		bar.findViewById(R.id.button1).performClick();
		ConfirmOrderActivity co = next(ConfirmOrderActivity.class);
		ViewGroup shops = co.findViewById(R.id.linearLayout);
		// Two shop blocks and the consignee line mean that both the preview and the address have
		// loaded.
		waitFor("order preview", () -> shops.getChildCount() == 2
				&& ((TextView) co.findViewById(R.id.textView2)).getText().toString().equals("收货人：小明"));
		return co;
	}

	private static View goodsOfShop(ConfirmOrderActivity co, int shop, int goods) {
		// Shop blocks are children of linearLayout, and goods rows are children of each block's
		// linearLayout1, both counted from 0.
		ViewGroup shopView = (ViewGroup) ((ViewGroup) co.findViewById(R.id.linearLayout)).getChildAt(shop);
		return ((ViewGroup) shopView.findViewById(R.id.linearLayout1)).getChildAt(goods);
	}

	@Test
	public void j9CartListSelectTotalQuantityCheckout() {
		login();
		View cart = cartTab(3);
		ListView list = cart.findViewById(R.id.listView1);
		View bar = cart.findViewById(R.id.gobuyLayout);
		TextView total = bar.findViewById(R.id.textView4);
		assertEquals("甜心坊 坚果大礼包 1kg", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		bar.findViewById(R.id.checkBox1).performClick();
		idle();
		// The select-all box ticks all three rows, for a total of 294.70.
		assertEquals("￥294.70", total.getText().toString());
		list.getChildAt(0).findViewById(R.id.button2).performClick();
		idle();
		// Plus on row 0 raises it to 3 and adds 354.60 - 294.70 = 59.90, that goods' unit price.
		assertEquals("3", ((TextView) list.getChildAt(0).findViewById(R.id.textView6)).getText().toString());
		assertEquals("￥354.60", total.getText().toString());
		list.getChildAt(2).findViewById(R.id.checkBox1).performClick();
		idle();
		// Unticking row 2 removes its 354.60 - 255.60 = 99.00, leaving only the first shop.
		assertEquals("￥255.60", total.getText().toString());
		bar.findViewById(R.id.button1).performClick();
		ConfirmOrderActivity co = next(ConfirmOrderActivity.class);
		ViewGroup shops = co.findViewById(R.id.linearLayout);
		waitFor("order preview", () -> shops.getChildCount() == 1);
		assertEquals("255.60元", ((TextView) co.findViewById(R.id.textView14)).getText().toString());
		// The 255.60 is 3 x 59.90 = 179.70 plus this second goods at 75.90 x 1.
		assertEquals("75.90x1", ((TextView) goodsOfShop(co, 0, 1).findViewById(R.id.textView7)).getText().toString());
	}

	@Test
	public void j10ConfirmOrderWithMessageAndInStoreTimeThenPay() throws Exception {
		login();
		ConfirmOrderActivity co = checkoutAll();
		View shop0 = ((ViewGroup) co.findViewById(R.id.linearLayout)).getChildAt(0);
		shop0.findViewById(R.id.messageLayout).performClick();
		// The message dialog's view is the text field itself, so its text is set directly.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("下午送到");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("下午送到", ((TextView) shop0.findViewById(R.id.textView18)).getText().toString());

		// Ticking check02 on a goods row shows its shop's in-store time row.
		goodsOfShop(co, 0, 0).findViewById(R.id.check02).performClick();
		View timeRow = shop0.findViewById(R.id.edittimeLayout);
		assertEquals(View.VISIBLE, timeRow.getVisibility());
		timeRow.performClick();
		PubTimeActivity pub = next(PubTimeActivity.class);
		idle();
		ViewGroup hours = pub.findViewById(R.id.wheel_hour);
		int hour = ((WheelView) hours).getCurrentItem();
		// Child 2 of a wheel is the centred row, as the day wheel check below reads there. Tapping
		// child 3 therefore moves one step later, never past hour 23.
		tap(hours.getChildAt(3));
		assertEquals(Math.min(hour + 1, 23), ((WheelView) hours).getCurrentItem());
		String picked = ((TextView) pub.findViewById(R.id.textView1)).getText().toString();
		pub.findViewById(R.id.button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
		Intent result = shadowOf(pub).getResultIntent();
		// The result carries shop index 0 back, so the confirm screen knows which shop's time to
		// fill in.
		assertEquals(0, result.getIntExtra("id", -1));
		// Robolectric does not deliver results between activities itself, so the picker's result
		// is fed to the confirm screen by hand.
		shadowOf(co).receiveResult(shadowOf(co).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertEquals(picked, ((TextView) shop0.findViewById(R.id.textView19)).getText().toString());

		co.findViewById(R.id.button1).performClick();
		waitFor("payment", () -> shadowOf(app).peekNextStartedActivity() != null);
		PayActivity pay = next(PayActivity.class);
		// All three goods are ordered: 294.70 with no freight.
		assertEquals("￥294.70", ((TextView) pay.findViewById(R.id.textView1)).getText().toString());
		assertEquals("运费：0元", ((TextView) pay.findViewById(R.id.textView2)).getText().toString());
		// The newest order is first in the server's list; it must be unpaid, and the ordered goods
		// must be gone from the server cart.
		JSONObject order = api("name", "order", "action", "myorder", "sign", "seed-secret-1").getJSONArray("data").getJSONObject(0);
		assertEquals("订单号：" + order.getString("trade_no"), ((TextView) pay.findViewById(R.id.textView3)).getText().toString());
		assertEquals("待支付", order.getString("status_str"));
		assertEquals(0, serverCart("seed-secret-1").length());
	}

	@Test
	public void j11PayHandsOffToThePaymentStandInAndTheOrderStaysUnpaid() throws Exception {
		login();
		checkoutAll().findViewById(R.id.button1).performClick();
		waitFor("payment", () -> shadowOf(app).peekNextStartedActivity() != null);
		PayActivity pay = next(PayActivity.class);
		// The answer text and the toast must both report the order as unpaid.
		pay.findViewById(R.id.button1).performClick();
		TextView result = pay.findViewById(R.id.textView5);
		waitFor("payment answer", () -> result.getText().length() > 0);
		assertEquals("未支付", result.getText().toString());
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		Intent mine = new Intent(app, MyOrderActivity.class).putExtra("status", "1");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
		ListView list = orders.findViewById(R.id.listView1);
		// The order list with status "1" must show three unpaid orders, the first totalling 99.00.
		waitFor("unpaid orders", () -> list.getChildCount() == 3);
		assertEquals("待支付", ((TextView) list.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
		assertEquals("合计:99.00元", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(2).findViewById(R.id.textView3)).getText().toString());
	}

	@Test
	public void cartDeleteSelectedAndMinusToZeroChangeTheServerCart() throws Exception {
		login();
		View cart = cartTab(3);
		ListView list = cart.findViewById(R.id.listView1);
		// Ticks only row 2, the single goods of the second shop.
		list.getChildAt(2).findViewById(R.id.checkBox1).performClick();
		idle();
		cart.findViewById(R.id.imageButton).performClick();
		positive("是否要删除该商品");
		waitFor("two rows", () -> list.getChildCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The second shop's entry is also gone from the server cart.
		assertEquals(1, serverCart("seed-secret-1").length());

		View minus = list.getChildAt(1).findViewById(R.id.button1);
		TextView count = list.getChildAt(1).findViewById(R.id.textView6);
		minus.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该商品", shadowOf(dialog).getMessage().toString());
		// Minus at quantity 1 asks to delete; cancelling must leave the quantity at 1.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1", count.getText().toString());
		minus.performClick();
		positive("是否删除该商品");
		waitFor("one row", () -> list.getChildCount() == 1);
		// The remaining shop keeps one goods on the server.
		assertEquals(1, serverCart("seed-secret-1").getJSONObject(0).getJSONArray("goods").length());
	}

	/** A row deleted by its minus button leaves each other row its own tick: checkout takes the ticked goods. */
	@Test
	public void cartRowsKeepTheirTicksAfterARowIsDeleted() {
		login();
		View cart = cartTab(3);
		ListView list = cart.findViewById(R.id.listView1);
		list.getChildAt(2).findViewById(R.id.checkBox1).performClick();
		idle();
		// Row 1 is at quantity 1, so minus deletes it. The ticked row 2 becomes row 1 and must
		// keep its tick while row 0 stays unticked, so checkout covers only the 99.00 goods.
		list.getChildAt(1).findViewById(R.id.button1).performClick();
		positive("是否删除该商品");
		waitFor("two rows", () -> list.getChildCount() == 2);
		cart.findViewById(R.id.gobuyLayout).findViewById(R.id.button1).performClick();
		ConfirmOrderActivity co = next(ConfirmOrderActivity.class);
		waitFor("order preview", () -> ((ViewGroup) co.findViewById(R.id.linearLayout)).getChildCount() == 1);
		assertEquals("99.00元", ((TextView) co.findViewById(R.id.textView14)).getText().toString());
	}

	@Test
	public void cartPullToRefreshAfterTheCartGrewKeepsSelecting() throws Exception {
		login();
		View cart = cartTab(3);
		api("name", "cart", "action", "add", "saleid", "501", "sign", "seed-secret-1");
		SwipeRefreshLayout swipe = cart.findViewById(R.id.swipe);
		// The refresh listener is private, so it is called through reflection instead of a swipe
		// gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		ListView list = cart.findViewById(R.id.listView1);
		waitFor("four rows", () -> list.getChildCount() == 4);
		View bar = cart.findViewById(R.id.gobuyLayout);
		bar.findViewById(R.id.checkBox1).performClick();
		idle();
		// The added goods (saleid 501) adds 310.50 - 294.70 = 15.80, and select-all now covers
		// four rows.
		assertEquals("￥310.50", ((TextView) bar.findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void emptyCartShowsRecommendationsThatOpenGoods() {
		// seed-secret-3 has an empty cart, so the tab shows the recommendation grid and hides the
		// checkout bar.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-3").commit();
		View cart = cartTab(0);
		GridView grid = cart.findViewById(R.id.gridView1);
		waitFor("recommendations", () -> grid.getChildCount() == 8);
		assertEquals(View.GONE, cart.findViewById(R.id.gobuyLayout).getVisibility());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The clicked recommendation's goodsid is passed as the "id" extra.
		assertEquals(((GoodsEntity) grid.getAdapter().getItem(1)).getGoodsid(), intent.getStringExtra("id"));
	}

	@Test
	public void shopCartActivitySendsGuestsToLoginAndEmptiesAfterDeletingAll() throws Exception {
		// Without a stored appSecret the screen toasts and sends the user to login; it is
		// destroyed so it does not linger.
		Robolectric.buildActivity(ShopCartActivity.class).setup().pause().stop().destroy();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		login();
		ActivityController<ShopCartActivity> controller = Robolectric.buildActivity(ShopCartActivity.class).setup();
		ShopCartActivity sca = controller.get();
		ListView list = sca.findViewById(R.id.listView1);
		waitFor("cart rows", () -> list.getChildCount() == 3);
		View bar = sca.findViewById(R.id.gobuyLayout);
		bar.findViewById(R.id.checkBox1).performClick();
		idle();
		sca.findViewById(R.id.imageButton).performClick();
		positive("是否要删除该商品");
		waitFor("empty cart", () -> sca.findViewById(R.id.noshopcart).getVisibility() == View.VISIBLE);
		// A short advance lets the list settle to no children after the empty view shows.
		advance(100);
		assertEquals(0, list.getChildCount());
		assertEquals(0, serverCart("seed-secret-1").length());
		controller.pause().stop().destroy();
		// Destroying the screen must unregister its cart-refresh receiver.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("update_shopcart")));
	}

	@Test
	public void confirmOrderChecksTheInStoreTimeAndTheAddress() throws Exception {
		login();
		ConfirmOrderActivity co = checkoutAll();
		// Choosing in-store for the second shop's goods without picking a time blocks submission
		// with a toast and starts no screen.
		goodsOfShop(co, 1, 0).findViewById(R.id.check02).performClick();
		co.findViewById(R.id.button1).performClick();
		assertEquals("请输入到店消费时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-3").commit();
		api("name", "cart", "action", "add", "saleid", "501", "sign", "seed-secret-3");
		ShopCartActivity sca = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		ListView list = sca.findViewById(R.id.listView1);
		waitFor("cart row", () -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		idle();
		sca.findViewById(R.id.gobuyLayout).findViewById(R.id.button1).performClick();
		ConfirmOrderActivity noAddress = next(ConfirmOrderActivity.class);
		waitFor("preview", () -> ((ViewGroup) noAddress.findViewById(R.id.linearLayout)).getChildCount() == 1);
		// A user without an address sees the notice view, and submitting sends them to address
		// management instead.
		assertEquals(View.VISIBLE, noAddress.findViewById(R.id.textView3).getVisibility());
		noAddress.findViewById(R.id.button1).performClick();
		assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
		assertEquals(ManagerAddressActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pubTimeReopensAtTheEarlierPickAndKeepsDaysToTheMonth() {
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
		// Reopened with an earlier pick of January 31 at 09:30 for shop index 1; the wheels start
		// there.
		Intent intent = new Intent(app, PubTimeActivity.class).putExtra("id", 1).putExtra("datetime", year + "-01-31 09:30");
		PubTimeActivity pub = Robolectric.buildActivity(PubTimeActivity.class, intent).setup().get();
		idle();
		WheelView days = pub.findViewById(R.id.wheel_day);
		assertEquals("31日", ((TextView) days.getChildAt(2)).getText().toString());
		// Tapping the row below the centred month moves to February. There day 31 is clamped to
		// the month's last day: 29 in a leap year, otherwise 28.
		tap(((ViewGroup) pub.findViewById(R.id.wheel_month)).getChildAt(3));
		String last = new java.util.GregorianCalendar().isLeapYear(year) ? "29" : "28";
		assertEquals(last + "日", ((TextView) days.getChildAt(2)).getText().toString());
		pub.findViewById(R.id.button1).performClick();
		Intent result = shadowOf(pub).getResultIntent();
		assertEquals(1, result.getIntExtra("id", -1));
		// Only the date changes; the time 09:30 and the shop index come back unchanged.
		assertEquals(year + "-02-" + last + " 09:30", result.getStringExtra("pubtime"));
		assertTrue(pub.isFinishing());
	}
	private static void pull(SwipeRefreshLayout swipe) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Setting refreshing first lets the test wait for the screen to clear it when the load
		// ends.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void cartOfflineStopsLoadingAndSaysSoThenAPullShowsTheCart() throws Exception {
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-3").commit();
		View cart;
		SwipeRefreshLayout swipe;
		String port = offline();
		try {
			ShopCartActivity sca = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
			// Offline, both cart screens hide their loading view and toast the network failure.
			waitFor("cart screen gives up", () -> sca.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
			assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
			// Toasts are reset between steps, so each assertion sees that step's own toast.
			ShadowToast.reset();
			cart = cartFragment().getView();
			waitFor("cart tab gives up", () -> cart.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
			assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			swipe = cart.findViewById(R.id.swipe);
			pull(swipe);
			waitFor("pull gives up", () -> !swipe.isRefreshing());
			assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		// Back online, a pull shows the empty cart. After the server cart gains a goods, a second
		// pull shows its row, hides the empty view and shows the checkout bar.
		View empty = cart.findViewById(R.id.noshopcart), bar = cart.findViewById(R.id.gobuyLayout);
		pull(swipe);
		waitFor("empty cart", () -> !swipe.isRefreshing() && empty.getVisibility() == View.VISIBLE);
		api("name", "cart", "action", "add", "saleid", "501", "sign", "seed-secret-3");
		pull(swipe);
		ListView list = cart.findViewById(R.id.listView1);
		waitFor("the added goods", () -> list.getChildCount() == 1 && empty.getVisibility() == View.GONE
				&& bar.getVisibility() == View.VISIBLE);
	}

	@Test
	public void cartTabRebuiltListsEachGoodsOnce() {
		login();
		ShopCartFragment tab = cartFragment();
		ListView list = tab.getView().findViewById(R.id.listView1);
		waitFor("cart rows", () -> list.getChildCount() == 3);
		long receivers = shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("update_shopcart")).count();
		// Detaching and attaching rebuilds the tab's view, which reloads the cart.
		tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
		tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
		View again = tab.getView();
		waitFor("cart reloaded", () -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		// The reload must not append to the old rows, and no second cart-refresh receiver may be
		// registered.
		assertEquals(3, ((ListView) again.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(receivers, shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction("update_shopcart")).count());
	}

	@Test
	public void twoRowsMinusedToZeroInTurnDeleteTheirOwnGoods() throws Exception {
		login();
		ListView list = cartTab(3).findViewById(R.id.listView1);
		// Both minus buttons are taken before either delete, so each confirmation must delete the
		// row it was pressed on.
		View second = list.getChildAt(1).findViewById(R.id.button1), third = list.getChildAt(2).findViewById(R.id.button1);
		second.performClick();
		positive("是否删除该商品");
		third.performClick();
		positive("是否删除该商品");
		waitFor("one row", () -> list.getChildCount() == 1);
		assertEquals(1, serverCart("seed-secret-1").length());
		// Only the first row survives, and the server keeps one shop with one goods.
		assertEquals("甜心坊 坚果大礼包 1kg", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals(1, serverCart("seed-secret-1").getJSONObject(0).getJSONArray("goods").length());
	}

	@Test
	public void deletingTheTickedRowsLeavesNothingToCheckOut() {
		login();
		ShopCartActivity sca = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
		ListView list = sca.findViewById(R.id.listView1);
		waitFor("cart rows", () -> list.getChildCount() == 3);
		list.getChildAt(2).findViewById(R.id.checkBox1).performClick();
		idle();
		sca.findViewById(R.id.imageButton).performClick();
		positive("是否要删除该商品");
		waitFor("two rows", () -> list.getChildCount() == 2);
		View bar = sca.findViewById(R.id.gobuyLayout);
		// With the only ticked row deleted, the total drops to 0.00 and checkout is disabled.
		assertEquals("￥0.00", ((TextView) bar.findViewById(R.id.textView4)).getText().toString());
		assertFalse(bar.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void confirmOrderSaysWhenLoadingOrSubmittingFails() throws Exception {
		login();
		View bar = cartTab(3).findViewById(R.id.gobuyLayout);
		bar.findViewById(R.id.checkBox1).performClick();
		idle();
		bar.findViewById(R.id.button1).performClick();
		// Going offline after the click means the confirm screen is created while the server is
		// out of reach.
		String port = offline();
		try {
			ConfirmOrderActivity co = next(ConfirmOrderActivity.class);
			waitFor("preview gives up", () -> co.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
			assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		ConfirmOrderActivity co = checkoutAll();
		ShadowToast.reset();
		port = offline();
		try {
			co.findViewById(R.id.button1).performClick();
			waitFor("submit fails", () -> "网络好像断开了哟".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		// An appSecret the server does not accept yields the login toast, yet no login screen is
		// started from here.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "expired").commit();
		co.findViewById(R.id.button1).performClick();
		waitFor("server refuses", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
