/*
 * Checks the main screen's live tab and the screens reached from it: the life-shop web page and
 * how its links route, the paged shows list with its footer states, and show detail with its fee
 * and comment branches. It also covers the comment form, the shop's live fragment and a WeChat
 * refresh broadcast. Screens are built with Robolectric and reached by clicks. Replies are awaited
 * with waitFor and the main looper is drained with idle. The helpers chain together: liveTab
 * selects the tab and returns its fragment view, shows opens the list from it, detail builds a
 * show detail from an aid and waits for it to settle, and comments reads only the comment rows.
 * Each offline phase restores https.proxyPort in a finally block.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.cusomview.LoadingFooter;
import com.example.jingying02.fragment.Live2Fragment;
import com.example.jingying02.fragment.LiveFragment;
import com.example.jingying02.fragment.PullToRefreshLayout;
import com.example.jingying02.util.RecyclerViewStateUtils;
import com.example.jingying02.view.AddCommentActivity;
import com.example.jingying02.view.ArticalWebViewActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MyMapActivity;
import com.example.jingying02.view.ShowActivity;
import com.example.jingying02.view.ShowDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The live tab (life-shop page, shows, show detail, map, comment) and the WeChat registration. */
public class LiveJobsTest extends AppTestCase {
	/**
	 * The address the live tab's web view loads; the routing test fetches the same page over https
	 * to collect its links.
	 */
	private static final String LIFESHOP = "http://www.shop.example/index.php?job=lifeshop&mobile=1&app=1";

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's main screen with its third tab (live) chosen, as a user taps it. */
	private View liveTab() {
		return liveTab(Robolectric.buildActivity(MainFragmentActivity.class).setup());
	}

	/**
	 * Taking the controller lets a caller destroy the main screen later. radio2 selects the live
	 * tab, and idle lets that transaction run before the fragments are searched.
	 */
	private View liveTab(ActivityController<MainFragmentActivity> c) {
		MainFragmentActivity main = c.get();
		main.findViewById(R.id.radio2).performClick();
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Live2Fragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no live tab");
	}

	/** The shows list opened from the live tab's button, its first page loaded. */
	private RecyclerView shows() {
		liveTab().findViewById(R.id.button).performClick();
		RecyclerView list = next(ShowActivity.class).findViewById(R.id.recyclerView);
		// Five items is the first page of shows with no footer row yet.
		waitFor("first page of shows", () -> list.getAdapter().getItemCount() == 5);
		return list;
	}

	/** The user scrolls the list to its end. */
	private void scrollToEnd(RecyclerView list) {
		list.scrollBy(0, 100000);
		idle();
	}

	private LoadingFooter.State footer(RecyclerView list) {
		return RecyclerViewStateUtils.getFooterViewState(list);
	}

	/**
	 * Scrolls first because findViewHolderForAdapterPosition returns null for rows that are not
	 * laid out.
	 */
	private String title(RecyclerView list, int position) {
		list.scrollToPosition(position);
		idle();
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleTv)).getText().toString();
	}

	private ShowDetailActivity detail(String aid) {
		ShowDetailActivity d = Robolectric.buildActivity(ShowDetailActivity.class,
				new Intent(app, ShowDetailActivity.class).putExtra("aid", aid)).setup().get();
		// The comment section can settle either way: with comment rows, or with the no-comment
		// layout visible for a show without comments.
		waitFor("show detail and comments", () -> text(d, R.id.textView27).length() > 0
				&& (comments(d).size() > 0 || d.findViewById(R.id.nocommentLayout).getVisibility() == View.VISIBLE));
		return d;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Comment rows of the detail (the list's own rows, without header and footer). */
	private List<String> comments(ShowDetailActivity d) {
		ListView lv = d.findViewById(R.id.listView);
		// The ListView's adapter is a HeaderViewListAdapter; its wrapped adapter holds only
		// comment rows, and each row view is built fresh with getView to read its text.
		android.widget.ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((TextView) rows.getView(i, null, lv).findViewById(R.id.textView37)).getText().toString());
		}
		return out;
	}

	@Test
	public void j19LiveTabShowsDetailMapAndComment() {
		login();
		View live = liveTab();
		WebView web = live.findViewById(R.id.webView2);
		assertEquals(LIFESHOP, shadowOf(web).getLastLoadedUrl());
		// Reporting full progress by hand, as a finished load would, should set the tab title and
		// stop the refresh spinner.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("生活馆", ((TextView) live.findViewById(R.id.textView1)).getText().toString());
		assertFalse(((SwipeRefreshLayout) live.findViewById(R.id.swipe)).isRefreshing());

		live.findViewById(R.id.button).performClick();
		ShowActivity showList = next(ShowActivity.class);
		RecyclerView list = showList.findViewById(R.id.recyclerView);
		waitFor("first page of shows", () -> list.getAdapter().getItemCount() == 5);
		View card = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("周末亲子烘焙课", ((TextView) card.findViewById(R.id.titleTv)).getText().toString());
		card.findViewById(R.id.card_view).performClick();

		ShowDetailActivity d = next(ShowDetailActivity.class);
		// Detail fields and comments fill in separately, so each is awaited on its own.
		waitFor("show detail", () -> text(d, R.id.textView30).length() > 0);
		waitFor("comments", () -> comments(d).size() == 3);
		assertEquals("30元", text(d, R.id.textView32));
		// Only the times are fixed; the dates may be any.
		assertTrue(text(d, R.id.textView28).matches("\\d{4}-\\d\\d-\\d\\d 09:30至\\d{4}-\\d\\d-\\d\\d 17:30"));
		assertTrue(text(d, R.id.showdetailTv).contains("曲奇饼干"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.checkmoreLayout).getVisibility());

		d.findViewById(R.id.mapLayout).performClick();
		MyMapActivity map = next(MyMapActivity.class);
		assertEquals("广州市天河区体育西路100号生活馆二楼", text(map, R.id.textView1));

		// A posted comment closes the form with a success toast. A fresh detail for aid 1 then
		// lists the new comment first.
		d.findViewById(R.id.commentBtn).performClick();
		AddCommentActivity add = next(AddCommentActivity.class);
		((TextView) add.findViewById(R.id.editText1)).setText("带孩子来过，推荐");
		add.findViewById(R.id.button1).performClick();
		waitFor("comment posted", add::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("带孩子来过，推荐", comments(detail("1")).get(0));
	}

	@Test
	public void j20WeChatRefreshRegistersTheApp() {
		// The main screen is built so its receiver is registered. The broadcast should make the
		// app register with the WeChat API, seen in the first log entry of tag WXAPIFactory.
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		idle();
		assertEquals("registerApp YOUR_WECHAT_APP_ID", ShadowLog.getLogsForTag("WXAPIFactory").get(0).msg);
	}

	/** Each link form of the life-shop page opens its screen; a www goods link no longer crashes. */
	@Test
	public void lifeShopLinksRouteByForm() throws Exception {
		View live = liveTab();
		WebView web = live.findViewById(R.id.webView2);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page;
		// Links come from the live page itself with &amp; turned back into &, so every href the
		// page offers is tried.
		try (InputStream in = new URL(LIFESHOP.replace("http:", "https:")).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		List<String> links = new ArrayList<>();
		while (m.find()) {
			links.add(m.group(1).replace("&amp;", "&"));
		}
		Set<String> screens = new HashSet<>();
		for (String link : links) {
			// Each link must be handled by the app, returning true, and must start an activity.
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			Intent started = shadowOf(app).getNextStartedActivity();
			String screen = started.getComponent().getClassName();
			screens.add(screen);
			// Links with item- or goodsid= plus a number open goods detail with that number as id.
			// Links containing buy open the flash sale. All others open the article screen with
			// the page title and the link itself.
			Matcher id = Pattern.compile("(?:item-|goodsid=)(\\d+)").matcher(link);
			if (id.find()) {
				assertEquals(link, GoodsDetailActivity.class.getName(), screen);
				assertEquals(id.group(1), started.getStringExtra("id"));
			} else if (link.contains("buy")) {
				assertEquals(link, KuqiangActivity.class.getName(), screen);
			} else {
				assertEquals(link, ArticalWebViewActivity.class.getName(), screen);
				assertEquals("生活馆", started.getStringExtra("title"));
				assertEquals(link, started.getStringExtra("link"));
			}
		}
		// All three target screens must appear at least once among the page's links.
		assertEquals(3, screens.size());
	}

	/** Scrolling to the end loads the next page until an empty page ends the list; a pull starts over at page 1. */
	@Test
	public void showsPageUntilTheEndAndRefreshStartsOver() throws Exception {
		RecyclerView list = shows();
		scrollToEnd(list);
		// The second and third pages bring the list to at least 10 and then 13 shows. Position 5
		// is the first show of page 2.
		waitFor("second page", () -> list.getAdapter().getItemCount() >= 10);
		assertEquals("插花入门课", title(list, 5));
		scrollToEnd(list);
		waitFor("third page", () -> list.getAdapter().getItemCount() >= 13);
		scrollToEnd(list);
		// After the list ends it holds 13 shows plus the footer row.
		waitFor("the end", () -> footer(list) == LoadingFooter.State.TheEnd);
		assertEquals(13 + 1, list.getAdapter().getItemCount());

		SwipeRefreshLayout swipe = ((View) list.getParent()).findViewById(R.id.swipe);
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
		// A refresh keeps the footer row, so page 1 counts 5 + 1, and the footer is reset to
		// Normal so paging starts over from page 2.
		waitFor("page 1 again", () -> list.getAdapter().getItemCount() == 5 + 1);
		assertEquals(LoadingFooter.State.Normal, footer(list));
		scrollToEnd(list);
		waitFor("page 2 after refresh", () -> list.getAdapter().getItemCount() >= 10);
		assertEquals("插花入门课", title(list, 5));
	}

	/** A failed next page shows the retry footer; the tap loads that same page. */
	@Test
	public void failedNextPageRetriesOnTap() throws Exception {
		RecyclerView list = shows();
		// offline returns the earlier https.proxyPort, which the finally block restores before the
		// retry.
		String port = offline();
		try {
			scrollToEnd(list);
			waitFor("network error footer", () -> footer(list) == LoadingFooter.State.NetWorkError);
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		RecyclerView.Adapter adapter = list.getAdapter();
		// The last row is the footer in its error state. Tapping it requests page 2 again,
		// confirmed by the page-2 title at position 5.
		list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView.performClick();
		waitFor("second page", () -> adapter.getItemCount() >= 10);
		assertEquals("插花入门课", title(list, 5));
	}

	/** Fee and comment branches of the detail: free shows, no comments, at most three comments. */
	@Test
	public void detailShowsFreeAndCommentStates() {
		// Aid 4 is free and has no comments. Aid 3 has a fee and a single comment, so neither the
		// check-more link nor the no-comment layout shows.
		ShowDetailActivity free = detail("4");
		assertEquals("免费", text(free, R.id.textView32));
		assertEquals(View.VISIBLE, free.findViewById(R.id.nocommentLayout).getVisibility());
		ShowDetailActivity one = detail("3");
		assertEquals(1, comments(one).size());
		assertEquals("58元", text(one, R.id.textView32));
		assertEquals(View.GONE, one.findViewById(R.id.checkmoreLayout).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.nocommentLayout).getVisibility());
	}

	/** An empty comment is not sent; a logged-out user is told to log in and stays on the screen. */
	@Test
	public void commentNeedsTextAndLogin() {
		AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class,
				new Intent(app, AddCommentActivity.class).putExtra("aid", "2")).setup().get();
		// An empty comment is refused at once with a toast, without a request.
		add.findViewById(R.id.button1).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.editText1)).setText("好看");
		add.findViewById(R.id.button1).performClick();
		// With text but no login, the answer tells the user to log in. The form stays open, and
		// detail for aid 2 keeps its two earlier comments unchanged.
		waitFor("answer", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		assertEquals(List.of("期待！", "去年的花展很美"), comments(detail("2")));
	}

	/**
	 * Reads a private field declared on class c, which may be a superclass of the object's class.
	 */
	private static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Offline, the first page and a pull stop their spinner and say so; a failed pull keeps the list's page. */
	@Test
	public void offlineFirstPageAndPullStopTheSpinner() throws Exception {
		// Offline from the start, the first page fails. The spinner must stop and a network toast
		// must appear.
		String port = offline();
		ShowActivity shows;
		SwipeRefreshLayout swipe;
		try {
			liveTab().findViewById(R.id.button).performClick();
			shows = next(ShowActivity.class);
			swipe = shows.findViewById(R.id.swipe);
			waitFor("spinner stops", () -> !swipe.isRefreshing());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		assertEquals("网络好像断开了哟", ShadowToast.getTextOfLatestToast());
		RecyclerView list = shows.findViewById(R.id.recyclerView);
		// Back online, a pull through the private listener loads page 1 and a scroll loads page 2.
		SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener");
		pull.onRefresh();
		waitFor("page 1", () -> list.getAdapter().getItemCount() == 5);
		scrollToEnd(list);
		waitFor("page 2", () -> list.getAdapter().getItemCount() >= 10);
		// The returned port is ignored because the original value is already held in port.
		offline();
		try {
			// The spinner is set by hand so the failed pull has one to stop.
			swipe.setRefreshing(true);
			pull.onRefresh();
			waitFor("spinner stops", () -> !swipe.isRefreshing());
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		// The failed pull kept the page count, so the next scroll loads page 3, and position 10
		// holds a page-3 show.
		scrollToEnd(list);
		waitFor("page 3", () -> list.getAdapter().getItemCount() >= 13);
		assertEquals("冬季美食节", title(list, 10));
	}

	/** goodsid links in other forms open that goods; page progress after the main screen is gone does no harm. */
	@Test
	public void goodsidLinksAndProgressAfterLeaving() {
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		WebView web = liveTab(c).findViewById(R.id.webView2);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Both goodsid forms, https without extra parameters and http with one more parameter,
		// must open goods detail with id 12.
		for (String link : new String[] {"https://www.shop.example/index.php?job=goods&goodsid=12",
				"http://www.shop.example/index.php?job=goods&goodsid=12&from=lifeshop"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			assertEquals(link, "12", shadowOf(app).getNextStartedActivity().getStringExtra("id"));
		}
		// Progress is reported after the main screen is destroyed; the test passes if that does
		// not throw.
		c.pause().stop().destroy();
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
	}

	/** The shop's live page (LiveFragment) in a host screen. */
	private LiveFragment shopLive(ActivityController<FragmentActivity> host) {
		LiveFragment live = new LiveFragment();
		// commitNow runs the transaction at once, so the fragment's view exists when this returns.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
		return live;
	}

	private static GridView firstGoodsPage(LiveFragment live) {
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>. Page 0 is
		// the first goods grid and is null until the pager has made it.
		Fragment page = live.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager02 + ":0");
		return page == null ? null : (GridView) page.getView();
	}

	/** Leaving before the answers is safe; pull-up loads the shop's next goods; the banner stops when left. */
	@Test
	public void shopLiveLoadsMoreOfTheShopAndStopsWhenLeft() throws Exception {
		// The first host is destroyed right after the fragment is added. Two seconds of real time
		// then let replies still in flight land on the gone fragment, which must not throw.
		ActivityController<FragmentActivity> gone = Robolectric.buildActivity(FragmentActivity.class).setup();
		shopLive(gone);
		gone.pause().stop().destroy();
		long until = System.currentTimeMillis() + 2000;
		waitFor("late answers", () -> System.currentTimeMillis() > until);

		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		LiveFragment live = shopLive(host);
		waitFor("first goods page", () -> firstGoodsPage(live) != null && firstGoodsPage(live).getCount() == 8);
		PullToRefreshLayout ptrl = live.getView().findViewById(R.id.refresh_view);
		((PullToRefreshLayout.OnPullListener) field(ptrl, PullToRefreshLayout.class, "onPullListener")).onLoadMore(ptrl);
		advance(200);
		waitFor("rest of the shop's goods", () -> firstGoodsPage(live).getCount() == 13);

		ViewPager banner = live.getView().findViewById(R.id.viewpager01);
		// The banner's page is recorded before the host is destroyed. It must be unchanged 20000
		// ms later, showing its auto-scroll stopped with the host.
		int at = banner.getCurrentItem();
		host.pause().stop().destroy();
		advance(20000);
		assertEquals(at, banner.getCurrentItem());
	}
}
