/*
 * Robolectric tests drive the shopping screens: the categories tab with its search, scanner and
 * message entries, the goods list, the goods detail screen with its comment tabs, the shop page
 * and buying. Each test builds a real activity, performs clicks or touch events, and drains the
 * main looper with idle so posted work runs. It then checks which activity was started next and
 * its intent extras, or waits for adapter counts and texts. Small helpers find fragments by type,
 * read TextViews, send raw touches, render grid cells off screen and fire the pull-to-refresh
 * listener directly.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.camera.CameraScanner;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.fragment.Class2Fragment;
import com.example.jingying02.fragment.CommentFragment;
import com.example.jingying02.fragment.CommentFragment1;
import com.example.jingying02.fragment.IndexFragment;
import com.example.jingying02.view.CommentDetailActivity;
import com.example.jingying02.view.ConfirmOrderActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.GoodsListActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.ScannerActivity;
import com.example.jingying02.view.SearchResultActivity;
import com.example.jingying02.view.ShopCartActivity;
import com.example.jingying02.view.ShopDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Categories (search, scan), goods list, goods detail with its comments, shop and buying. */
public class GoodsJobsTest extends AppTestCase {

	/**
	 * Runs every task already queued on the main looper, so posted work such as fragment
	 * transactions and adapter updates has taken effect before the next assertion.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first attached fragment that is an instance of type, subclasses included, and
	 * fails the test with an AssertionError naming the type when none matches.
	 */
	private Fragment tab(MainFragmentActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The categories tab of a new main screen, its tree loaded. */
	private Class2Fragment categories() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// radio1 switches the main screen to the categories tab, and idle lets that fragment
		// transaction commit so the fragment has a view to search.
		main.findViewById(R.id.radio1).performClick();
		idle();
		Class2Fragment fragment = (Class2Fragment) tab(main, Class2Fragment.class);
		RecyclerView right = fragment.getView().findViewById(R.id.recyclerview_list);
		// The right list holds 5 category headers plus 14 entries, 19 rows in all; the exact count
		// keeps a partly loaded tree from passing.
		waitFor("category tree", () -> right.getAdapter() != null && right.getAdapter().getItemCount() == 5 + 14);
		idle();
		return fragment;
	}

	private void tap(View v) {
		// Both events share one timestamp and the point (1,1) inside the view, and go through
		// dispatchTouchEvent, so handlers that react to touch rather than to performClick see
		// them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Casts the found view to TextView, so the id must name a TextView present under root.
	 */
	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesTabOpensGoodsSearchScannerAndMessages() {
		View tab = categories().getView();
		RecyclerView left = tab.findViewById(R.id.recyclerview_category), right = tab.findViewById(R.id.recyclerview_list);
		assertEquals(5, left.getAdapter().getItemCount());
		assertEquals("食品生鲜", text(right.findViewHolderForAdapterPosition(0).itemView, R.id.textView1));
		// Row 0 of the right list is the first header; row 2 is an entry, and its click starts the
		// goods list with category id "12".
		right.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertEquals("12", next(GoodsListActivity.class).getIntent().getStringExtra("id"));

		// a tap on a category keeps both lists in step: it is highlighted and its header is on top
		left.findViewHolderForAdapterPosition(2).itemView.performClick();
		// idle runs the scroll the left tap posts; drawing the right list onto a blank Canvas runs
		// its draw pass before the sticky header is checked.
		idle();
		right.draw(new Canvas());
		assertTrue(left.findViewHolderForAdapterPosition(2).itemView.isSelected());
		ViewGroup sticky = tab.findViewById(R.id.sticky);
		assertEquals(View.VISIBLE, sticky.getVisibility());
		assertEquals("服饰美妆", ((TextView) sticky.getChildAt(0)).getText().toString());

		// Tapping the search box opens SearchResultActivity, and the typed text is forwarded to
		// the goods list as the "content" extra.
		tap(tab.findViewById(R.id.editText1));
		SearchResultActivity search = next(SearchResultActivity.class);
		((EditText) search.findViewById(R.id.editText1)).setText("生活馆");
		search.findViewById(R.id.button1).performClick();
		assertEquals("生活馆", next(GoodsListActivity.class).getIntent().getStringExtra("content"));

		tab.findViewById(R.id.imageView28).performClick();
		next(ScannerActivity.class);
		// Three scanned links take three routes: an item-N.html page opens goods N, job=groupbuy
		// opens KuqiangActivity, and a job=goods link yields its goodsid even over https with
		// extra parameters; each scan first needs a new click and its ScannerActivity.
		CameraScanner.show("http://www.shop.example/item-3.html");
		idle();
		assertEquals("3", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));
		tab.findViewById(R.id.imageView28).performClick();
		next(ScannerActivity.class);
		CameraScanner.show("http://www.shop.example/index.php?job=groupbuy");
		idle();
		next(KuqiangActivity.class);
		tab.findViewById(R.id.imageView28).performClick();
		next(ScannerActivity.class);
		CameraScanner.show("https://www.shop.example/index.php?job=goods&goodsid=5&from=qr");
		idle();
		assertEquals("5", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));

		tab.findViewById(R.id.imageView29).performClick();
		next(MessageActivity.class);
	}

	@Test
	public void scrollingSelectsTheCategoryWhoseHeaderIsOnTop() {
		Class2Fragment fragment = categories();
		RecyclerView right = fragment.getView().findViewById(R.id.recyclerview_list);
		// Starts at -1 so the header at row 0 raises it to 0; the k-th header found, counting from
		// 0, must map to category k, and five headers end at 4.
		int category = -1;
		for (int p = 0; p < right.getAdapter().getItemCount(); p++) {
			// Rows sharing row 0's view type are taken as headers.
			if (right.getAdapter().getItemViewType(p) == right.getAdapter().getItemViewType(0)) {
				category++;
				assertEquals("header at " + p, category, fragment.getSortType(p));
			}
		}
		assertEquals(4, category);
	}

	@Test
	public void goodsListPagesSortsAndOpensGoods() throws Exception {
		Intent intent = new Intent(app, GoodsListActivity.class).putExtra("content", "生活馆");
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		PullToRefreshGridView ptr = list.findViewById(R.id.goodsgridview);
		GridView grid = ptr.getRefreshableView();
		// A search by "content" returns a first page of 8 goods, after which the loading layout is
		// gone.
		waitFor("first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		assertEquals(View.GONE, list.findViewById(R.id.loading_layout).getVisibility());
		pull(ptr);
		// The pulled second page adds 5 more, 8 + 5 = 13.
		waitFor("second page", () -> grid.getAdapter().getCount() == 13);

		// the grid is laid out, then scrolled while the sorted page is on its way
		grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 320, 300);
		// A first tap on radio1 sorts by ascending price and shows imageView2; a second tap flips
		// to descending and shows imageView3. Each sort replaces the grid with a new first page of
		// 8, so the count and the price at row 0 identify the order.
		list.findViewById(R.id.radio1).performClick();
		// The scroll needs the 320 by 300 layout above so the grid has children to move.
		grid.scrollListBy(2000);
		waitFor("cheapest first", () -> grid.getAdapter().getCount() == 8 && "￥15.80".equals(price(grid, 0)));
		assertEquals(View.VISIBLE, list.findViewById(R.id.imageView2).getVisibility());
		list.findViewById(R.id.radio1).performClick();
		waitFor("dearest first", () -> grid.getAdapter().getCount() == 8 && "￥199.00".equals(price(grid, 0)));
		assertEquals(View.VISIBLE, list.findViewById(R.id.imageView3).getVisibility());
		list.findViewById(R.id.radio2).performClick();
		waitFor("best selling first", () -> grid.getAdapter().getCount() == 8 && "￥39.90".equals(price(grid, 0)));
		// a second tap keeps the sales order and the price arrows stay hidden
		list.findViewById(R.id.radio2).performClick();
		// radio2 is a CheckBox, so it must still be checked after the second tap.
		assertTrue(((CheckBox) list.findViewById(R.id.radio2)).isChecked());
		assertEquals(View.GONE, list.findViewById(R.id.imageView3).getVisibility());
		waitFor("best selling first again", () -> grid.getAdapter().getCount() == 8 && "￥39.90".equals(price(grid, 0)));
		// A null view and id 0 are enough for the item click; the best selling goods at row 0 has
		// id "4".
		grid.performItemClick(null, 0, 0);
		assertEquals("4", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));

		// Category "51" has no goods, so the blank layout is shown instead of a grid.
		intent = new Intent(app, GoodsListActivity.class).putExtra("id", "51");
		GoodsListActivity empty = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		waitFor("empty view", () -> empty.findViewById(R.id.blanklayout).getVisibility() == View.VISIBLE);
	}

	private void pull(PullToRefreshGridView ptr) throws Exception {
		// Reads the private refreshListener field by reflection and calls onRefresh directly,
		// skipping the pull gesture; a renamed field fails with NoSuchFieldException.
		Field listener = PullToRefreshBase.class.getDeclaredField("refreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) listener.get(ptr)).onRefresh(ptr);
	}

	/** Offline, the first load ends its loading screen with a toast; a pull once online loads page 1. */
	@Test
	public void goodsListFailedFirstLoadRetriesOnPull() throws Exception {
		Intent intent = new Intent(app, GoodsListActivity.class).putExtra("content", "生活馆");
		// The activity is built while offline, so its first load fails with that network toast and
		// still hides the loading layout.
		GoodsListActivity list = offline(() -> Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get());
		assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.loading_layout).getVisibility());
		PullToRefreshGridView ptr = list.findViewById(R.id.goodsgridview);
		// Once back online, the pull fetches page 1 again, 8 goods.
		pull(ptr);
		GridView grid = ptr.getRefreshableView();
		waitFor("first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
	}

	private String price(GridView grid, int position) {
		// The adapter builds a fresh cell with a null convertView, so the price can be read even
		// for rows the grid has not laid out.
		return text(grid.getAdapter().getView(position, null, grid), R.id.textView2);
	}

	/** The goods detail screen opened from the first card of the home feed, loaded. */
	private GoodsDetailActivity detailFromHome() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		RecyclerView feed = tab(main, IndexFragment.class).getView().findViewById(R.id.recyclerView);
		// The card clicked sits at position 1, so the feed needs more than one item; scrolling
		// there and idling binds its view holder, which is null for rows not laid out.
		waitFor("goods feed", () -> feed.getAdapter().getItemCount() > 1);
		feed.scrollToPosition(1);
		idle();
		feed.findViewHolderForAdapterPosition(1).itemView.performClick();
		GoodsDetailActivity detail = next(GoodsDetailActivity.class);
		// The detail counts as loaded once its title text is non-empty.
		waitFor("goods detail", () -> text(detail, R.id.textView1).length() > 0);
		return detail;
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void goodsDetailShowsGoodsCommentsShopAndCart() {
		GoodsDetailActivity detail = detailFromHome();
		assertEquals("甜心坊 坚果大礼包 1kg", text(detail, R.id.textView1));
		assertEquals("￥59.90", text(detail, R.id.textView2));
		// specLayout's second child is the RadioGroup of specs; choosing the second of its 2 specs
		// moves the price from ￥59.90 to ￥65.90.
		RadioGroup specs = (RadioGroup) ((LinearLayout) detail.findViewById(R.id.specLayout)).getChildAt(1);
		assertEquals(2, specs.getChildCount());
		specs.getChildAt(1).performClick();
		assertEquals("￥65.90", text(detail, R.id.textView2));

		// The all-comments tab lists 4 comments; radio1 switches to the tab of the 2 comments with
		// pictures.
		ListView all = tab(detail, CommentFragment.class).getView().findViewById(R.id.listView1);
		waitFor("all comments", () -> all.getAdapter() != null && all.getAdapter().getCount() == 4);
		detail.findViewById(R.id.radio1).performClick();
		idle();
		ListView withPics = tab(detail, CommentFragment1.class).getView().findViewById(R.id.listView1);
		waitFor("comments with pictures", () -> withPics.getAdapter() != null && withPics.getAdapter().getCount() == 2);
		View row = withPics.getAdapter().getView(1, null, withPics);
		// Row 1 holds two pictures in linearLayout1; its click opens comment "1", whose detail
		// loads 2 replies.
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.linearLayout1)).getChildCount());
		row.performClick();
		CommentDetailActivity comment = next(CommentDetailActivity.class);
		assertEquals("1", comment.getIntent().getStringExtra("id"));
		ListView replies = comment.findViewById(R.id.listView1);
		waitFor("replies", () -> replies.getAdapter() != null && replies.getAdapter().getCount() == 2);
		assertEquals("坚果很新鲜，包装也精致，送人很有面子。", text(comment, R.id.textView2));

		detail.findViewById(R.id.shopLayout).performClick();
		ShopDetailActivity shop = next(ShopDetailActivity.class);
		// shopLayout opens shop "1".
		assertEquals("1", shop.getIntent().getStringExtra("shopid"));
		assertEquals("生活馆旗舰店", text(shop, R.id.textView1));
		WebView page = shop.findViewById(R.id.webView);
		// The shop page's WebViewClient turns an item-N.html link into goods detail N; any other
		// link returns false so the WebView loads it itself, and no activity is started.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.shopmall.example/item-5.html");
		assertEquals("5", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));
		// a link that is no goods page loads in the page
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.shopmall.example/index.php?m=store&shopid=2"));
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		// cartTv opens the shopping cart.
		detail.findViewById(R.id.cartTv).performClick();
		next(ShopCartActivity.class);
	}

	private Fragment tab(GoodsDetailActivity a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Rotated, the goods screen restores its comment lists, which load the same goods. */
	@Test
	public void commentListsSurviveARotation() {
		Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("id", "1");
		ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
		// radio1 adds the picture comments fragment before recreate, so both comment fragments
		// must exist afterwards, two in all rather than dropped or added twice.
		controller.get().findViewById(R.id.radio1).performClick();
		idle();
		controller.recreate();
		assertEquals(2, controller.get().getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof CommentFragment || f instanceof CommentFragment1).count());
		ListView withPics = tab(controller.get(), CommentFragment1.class).getView().findViewById(R.id.listView1);
		waitFor("comments with pictures", () -> withPics.getAdapter() != null && withPics.getAdapter().getCount() == 2);
	}

	@Test
	public void buyNowNeedsALoginThenConfirmsTheChosenSpecAtTheDefaultAddress() {
		GoodsDetailActivity detail = detailFromHome();
		// Without a login, buy now shows the "请先登录" toast and starts the login screen.
		detail.findViewById(R.id.button1).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		next(LoginActivity.class);

		login();
		RadioGroup specs = (RadioGroup) ((LinearLayout) detail.findViewById(R.id.specLayout)).getChildAt(1);
		specs.getChildAt(1).performClick();
		detail.findViewById(R.id.button1).performClick();
		// The start is awaited rather than checked at once; peek leaves the intent queued so next
		// can still take it below.
		waitFor("confirm order", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).peekNextStartedActivity();
		GoodsOrderEntity goods = (GoodsOrderEntity) intent.getSerializableExtra("goodsOrderEntity");
		AddressEntity address = (AddressEntity) intent.getSerializableExtra("addressEntity");
		assertEquals("1", goods.getShopid());
		assertEquals("生活馆旗舰店", goods.getShopname());
		// Sale id "102" belongs to the second spec chosen above, bought once, sent with shop "1"
		// and address "1".
		assertEquals("102", goods.getSaleid());
		assertEquals("1", goods.getNum());
		assertNotNull(address);
		assertEquals("1", address.getId());
		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		// The total 65.9元 is the second spec's ￥65.90 times the quantity of 1.
		assertEquals("65.9元", text(confirm, R.id.textView14));
	}
}
