/*
 * Drives the app's start flow, main screen and home-tab screens under Robolectric. It builds real
 * activities, then clicks views, scrolls lists and moves the clock forward. It then checks which
 * screen starts next, what the lists hold and which toasts or dialogs appear. Each test builds its
 * own main screen. The helpers tab and homeFeed pick fragments out of that screen's fragment
 * manager and wait until the home header has loaded. Replies come back off the main thread, so
 * tests poll with waitFor and drain the paused main looper with idle before asserting. Offline
 * phases put https.proxyPort back in a finally block so later requests reach the server again.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.cusomview.LoadingFooter;
import com.example.jingying02.fragment.Class2Fragment;
import com.example.jingying02.fragment.IndexFragment;
import com.example.jingying02.util.RecyclerViewStateUtils;
import com.example.jingying02.view.AdvertiseActivity;
import com.example.jingying02.view.ArticalWebViewActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.WebViewActivity;
import com.example.jingying02.view.WelcomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Start, main tabs, home tab, flash sale, web pages. */
public class HomeJobsTest extends AppTestCase {

	/**
	 * Runs the tasks already due on the paused main looper, so results posted from network
	 * callbacks or fragment transactions take effect before the next assertion. Delayed tasks
	 * further ahead than the current clock stay queued; tests reach those with advance.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the main screen's attached fragments for the first instance of the given class. The
	 * tab tests below assert isHidden on the other tab, so both tab fragments stay attached
	 * whichever one is shown. Fails the test instead of returning null, so a missing tab is
	 * reported by name.
	 */
	private Fragment tab(MainFragmentActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** The home tab of a new main screen, its image-ad blocks loaded. */
	private RecyclerView homeFeed() {
		// Builds a fresh main screen, so every caller gets its own activity and its own first-page
		// load.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		RecyclerView feed = tab(main, IndexFragment.class).getView().findViewById(R.id.recyclerView);
		// The ad blocks only get click listeners once their data has been bound, so listeners on
		// blocks 2 and 5 are used as the sign that the header finished loading.
		waitFor("image ads", () -> feed.findViewById(R.id.indeximg2).hasOnClickListeners() && feed.findViewById(R.id.indeximg5).hasOnClickListeners());
		return feed;
	}

	@Test
	public void laterRunShowsTheAdvertThenTheMainScreen() throws Exception {
		// commit is synchronous, so the flag is stored before WelcomeActivity is built and reads
		// it. With isUsed false the start flow goes through the splash advert.
		app.getSharedPreferences("tvku", Context.MODE_PRIVATE).edit().putBoolean("isUsed", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The private pic field is read by reflection; it turns non-null once the advert's image
		// address has come back, which is what the wait below watches for.
		java.lang.reflect.Field pic = WelcomeActivity.class.getDeclaredField("pic");
		pic.setAccessible(true);
		waitFor("the splash advert", () -> {
			try {
				return pic.get(welcome) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// After the 1500 ms timer the welcome screen should have started the advert, passed it the
		// fetched image address, and finished itself.
		advance(1500);
		AdvertiseActivity advert = next(AdvertiseActivity.class);
		assertEquals("http://img.shop.example/ad/5.jpg", advert.getIntent().getStringExtra("pic"));
		assertTrue(welcome.isFinishing());
		// A further 3000 ms lets the advert's own timer open the main screen and close the advert.
		advance(3000);
		next(MainFragmentActivity.class);
		assertTrue(advert.isFinishing());
	}

	@Test
	public void mainScreenSwitchesTabsOffersTheUpdateAndExitsOnSecondBack() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// radio1 shows the category tab and radio0 the home tab; idle lets each fragment
		// transaction run before visibility is checked.
		main.findViewById(R.id.radio1).performClick();
		idle();
		assertTrue(tab(main, Class2Fragment.class).isVisible());
		assertTrue(tab(main, IndexFragment.class).isHidden());
		main.findViewById(R.id.radio0).performClick();
		idle();
		assertTrue(tab(main, IndexFragment.class).isVisible());
		assertTrue(tab(main, Class2Fragment.class).isHidden());

		// The version check answers on another thread, so the dialog is polled for before its
		// title is read.
		waitFor("version dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		// Pressing the positive button starts the update download, reported by a toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("开始下载版本升级", ShadowToast.getTextOfLatestToast());

		// The first back press only shows the press-again toast and leaves the screen open. The
		// second press comes at the same clock time, inside any press window, so it finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeTabLoadsPagesRefreshesRoutesAndShowsUnread() throws Exception {
		// Logs in first so the unread poll later in this test runs for a user.
		login();
		RecyclerView feed = homeFeed();
		// The loading overlay lives in the fragment root, two parents above the list, and is gone
		// once the first page has landed.
		assertEquals(View.GONE, ((View) feed.getParent().getParent()).findViewById(R.id.loading_layout).getVisibility());
		// 1 + 10 means one header row plus ten goods. No footer row exists until a next page has
		// been asked for.
		waitFor("first page of goods", () -> feed.getAdapter().getItemCount() == 1 + 10);
		assertTrue(((LinearLayout) feed.findViewById(R.id.linearLayout)).getChildCount() > 0);
		// next pages as the user scrolls to the end, until the server has no more
		for (int count : new int[] { 20, 28 }) {
			feed.scrollBy(0, 100000);
			waitFor(count + " goods", () -> feed.getAdapter().getItemCount() == 1 + count + 1);
			assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(feed));
		}
		feed.scrollBy(0, 100000);
		waitFor("the end", () -> RecyclerViewStateUtils.getFooterViewState(feed) == LoadingFooter.State.TheEnd);
		// pull to refresh goes back to the first page
		SwipeRefreshLayout swipe = ((View) feed.getParent()).findViewById(R.id.swipe);
		// SwipeRefreshLayout has no getter for its listener, so mListener is read by reflection
		// and called as a pull gesture would.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// After a refresh the footer row stays, so page 1 counts 1 + 10 + 1, unlike the first
		// load's 1 + 10.
		waitFor("first page again", () -> feed.getAdapter().getItemCount() == 1 + 10 + 1);
		assertFalse(swipe.isRefreshing());

		// links: goods link, flash-sale link, other → web page
		feed.findViewById(R.id.indeximg1).performClick();
		assertEquals("1", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));
		feed.findViewById(R.id.indeximg2).performClick();
		assertEquals("17", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));
		feed.findViewById(R.id.indeximg4).performClick();
		assertEquals(KuqiangActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		feed.findViewById(R.id.indeximg5).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(ArticalWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.shop.example/article-2.html", page.getStringExtra("link"));

		// unread dot after the first poll; the inbox button
		View home = (View) feed.getParent().getParent();
		// 30000 ms is advanced so the first unread poll fires; its reply makes the corner dot
		// visible.
		advance(30000);
		waitFor("unread dot", () -> home.findViewById(R.id.corner).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.imageView15).performClick();
		next(MessageActivity.class);
	}

	/** A login made while the main screen runs is sent by the next poll of the unread dot. */
	@Test
	public void unreadDotFollowsALoginMadeInTheRunningApp() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View home = tab(main, IndexFragment.class).getView();
		// The first poll runs before login and the second after it. A dot after the second poll
		// shows that each poll reads the current login, not one captured when the screen started.
		advance(30000);
		login();
		advance(30000);
		waitFor("unread dot", () -> home.findViewById(R.id.corner).getVisibility() == View.VISIBLE);
	}

	@Test
	public void homeFeedOfflineShowsARetryFooterThatLoadsTheMissedPage() throws Exception {
		RecyclerView feed = homeFeed();
		waitFor("first page of goods", () -> feed.getAdapter().getItemCount() == 1 + 10);
		// offline returns the earlier https.proxyPort, which the finally block restores so the
		// retry below can reach the server even if the wait fails.
		String port = offline();
		try {
			feed.scrollBy(0, 100000);
			waitFor("network error footer", () -> RecyclerViewStateUtils.getFooterViewState(feed) == LoadingFooter.State.NetWorkError);
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		// The last adapter position is the footer in its error state; clicking it asks for page 2
		// again, giving 1 + 20 + 1.
		feed.findViewHolderForAdapterPosition(feed.getAdapter().getItemCount() - 1).itemView.performClick();
		waitFor("page 2 after the retry", () -> feed.getAdapter().getItemCount() == 1 + 20 + 1);
	}

	/** The next page's reply is on its way to the screen when the user closes it. */
	@Test
	public void nextPageReplyLandingAfterTheScreenClosedIsDropped() throws Exception {
		// The controller is kept so the screen can be destroyed while page 2's reply is still
		// queued.
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		RecyclerView feed = tab(controller.get(), IndexFragment.class).getView().findViewById(R.id.recyclerView);
		waitFor("first page of goods", () -> feed.getAdapter().getItemCount() == 1 + 10);
		feed.scrollBy(0, 100000);
		// page 2 is read and handed to the main thread, which has not run it yet
		while (OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) {
			Thread.sleep(10);
		}
		// The screen is destroyed before idle, so the queued reply runs against a destroyed
		// fragment. The test passes when that does not throw.
		controller.pause().stop().destroy();
		idle();
	}

	@Test
	public void flashSaleShowsDaysAsPagesAndOpensGoods() {
		homeFeed().findViewById(R.id.indeximg4).performClick();
		KuqiangActivity sale = next(KuqiangActivity.class);
		ViewPager pager = sale.findViewById(R.id.viewPager);
		// The first page title must be today's date in yyyy-MM-dd form, taken from the device
		// clock.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(today, pager.getAdapter().getPageTitle(0));
		View page = ((Fragment) sale.getSupportFragmentManager().getFragments().get(0)).getView();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.listView1)).getRefreshableView();
		// Goods start at position 1 of the inner list, so one extra leading row makes the count 1
		// + 3.
		waitFor("today's sale", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 3);
		idle();
		// The idle lets the countdown's first tick write its text.
		assertTrue(((TextView) page.findViewById(R.id.textView2)).getText().toString().startsWith("距离本场结束时间:"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("正在抢购 >", ((TextView) row.findViewById(R.id.button1)).getText().toString());
		assertEquals("64%", ((TextView) row.findViewById(R.id.textView6)).getText().toString());
		// Clicking position 1, the first goods row, opens the detail for id 1.
		list.performItemClick(row, 1, 1);
		assertEquals("1", next(GoodsDetailActivity.class).getIntent().getStringExtra("id"));

		// The second day has not started, so its page shows the waiting message instead of a
		// countdown.
		pager.setCurrentItem(1);
		idle();
		Fragment tomorrow = sale.getSupportFragmentManager().getFragments().get(1);
		assertEquals("即将开抢敬请期待!", ((TextView) tomorrow.getView().findViewById(R.id.textView2)).getText().toString());

		// today's page leaves the pager: its countdown stops, and runs again when the page comes back
		Fragment first = sale.getSupportFragmentManager().getFragments().get(0);
		TextView left = page.findViewById(R.id.textView2);
		// With smoothScroll false the switch is immediate. Two pages away is outside the pager's
		// default offscreen limit of one, so today's page is taken down. The cleared text still
		// being empty after 2000 ms shows the countdown stopped.
		pager.setCurrentItem(2, false);
		idle();
		left.setText("");
		advance(2000);
		assertEquals("", left.getText().toString());
		pager.setCurrentItem(0, false);
		idle();
		// The view is looked up again through the fragment because the page gets a new view when
		// it comes back.
		TextView again = first.getView().findViewById(R.id.textView2);
		again.setText("");
		advance(2000);
		assertTrue(again.getText().toString().startsWith("距离本场结束时间:"));
	}

	/** Banner pages or article rows in the home header. */
	private int shown(RecyclerView feed, int id) {
		// For banner_1 the count comes from the adapter of the ViewPager that is its first child.
		// For any other id it is the group's child count.
		View v = feed.findViewById(id);
		return id == R.id.banner_1 ? ((ViewPager) ((ViewGroup) v).getChildAt(0)).getAdapter().getCount() : ((ViewGroup) v).getChildCount();
	}

	/** Home and category tabs loaded, their views made again (as a host that detaches them does), then the screen closed. */
	@Test
	public void tabsMadeAgainLoadAsNewAndStopPollingWhenClosed() throws Exception {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = controller.get();
		main.findViewById(R.id.radio1).performClick();
		idle();
		main.findViewById(R.id.radio0).performClick();
		idle();
		Fragment home = tab(main, IndexFragment.class), cats = tab(main, Class2Fragment.class);
		// Pass 0 checks the first load. Pass 1 detaches and reattaches both tabs so their views
		// are made again, and then expects the same counts, not doubled ones.
		for (int i = 0; i < 2; i++) {
			if (i == 1) {
				main.getSupportFragmentManager().beginTransaction().detach(home).detach(cats).commitNow();
				main.getSupportFragmentManager().beginTransaction().attach(home).attach(cats).commitNow();
				advance(100);
			}
			RecyclerView feed = home.getView().findViewById(R.id.recyclerView);
			RecyclerView left = cats.getView().findViewById(R.id.recyclerview_category);
			waitFor("both tabs loaded", () -> feed.getAdapter().getItemCount() == 1 + 10 && left.getAdapter() != null
					&& feed.findViewById(R.id.linearLayout) != null && shown(feed, R.id.linearLayout) > 0 && shown(feed, R.id.banner_1) > 0);
			// One more second of real time plus idle lets any late or duplicate replies land, so
			// the exact counts below catch a second load appended onto the first.
			Thread.sleep(1000);
			idle();
			assertEquals(1 + 10, feed.getAdapter().getItemCount());
			assertEquals(5, left.getAdapter().getItemCount());
			assertEquals(4, shown(feed, R.id.banner_1));
			assertEquals(2, shown(feed, R.id.linearLayout));
			feed.scrollBy(0, 100000);
			waitFor("page 2 of goods", () -> feed.getAdapter().getItemCount() == 1 + 20 + 1);
		}
		controller.pause().stop().destroy();
		advance(1000);
		// Duration.ZERO means nothing is left scheduled on the main looper, so timers such as the
		// unread poll stopped with the screen.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void tappedCategoryLandsOnTopWhenTheTopRowIsCut() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.radio1).performClick();
		idle();
		View cats = tab(main, Class2Fragment.class).getView();
		RecyclerView left = cats.findViewById(R.id.recyclerview_category), right = cats.findViewById(R.id.recyclerview_list);
		waitFor("category tree", () -> right.getAdapter() != null);
		idle();
		// Scrolling the right list by 10 px cuts its top row. Tapping left category 1 must still
		// bring right-hand position 4 flush to the top, at top 0.
		right.scrollBy(0, 10);
		left.findViewHolderForAdapterPosition(1).itemView.performClick();
		idle();
		assertEquals(0, right.findViewHolderForAdapterPosition(4).itemView.getTop());
	}

	@Test
	public void webPagesShowTheirTitleAndLink() {
		homeFeed().findViewById(R.id.indeximg5).performClick();
		ArticalWebViewActivity article = next(ArticalWebViewActivity.class);
		// The article screen shows the link's title and loads the address passed in its link
		// extra.
		assertEquals("小户型收纳妙招", ((TextView) article.findViewById(R.id.textView1)).getText().toString());
		assertEquals("http://www.shop.example/article-2.html", shadowOf((WebView) article.findViewById(R.id.webView2)).getLastLoadedUrl());

		// WebViewActivity is built directly with only a link extra and must load that address.
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("link", "http://www.shop.example/article-1.html");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("http://www.shop.example/article-1.html", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
