/*
 * Robolectric tests of the message and collection screens, driven through their real views. Each
 * test opens a screen, either from the Me tab or built directly, waits for list counts or
 * visibility, then taps rows and buttons and checks text, badges, toasts and started intents.
 * Small helpers create ListView rows before they are counted, find a badge inside a row, and fire
 * pull-to-refresh through the SwipeRefreshLayout's private listener. Server data is changed from
 * outside the app by posting forms, and the login is changed by editing the userInfo preferences.
 * The order of these steps relative to screen loads matters, since screens only load on start or
 * on refresh.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.jingying02.fragment.CollectionGoodsFragment;
import com.example.jingying02.fragment.CollectionShopFragment;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.MyCollectionActivity;
import com.example.jingying02.view.SendMessageActivity;
import com.example.jingying02.view.ShopDetailActivity;
import com.jialin.chat.Message;
import com.jialin.chat.MessageAdapter;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Messages and collections. */
public class MessageCollectionJobsTest extends MeTabTestCase {

	/**
	 * Robolectric lays out no ListView, so its child views do not exist until populateItems asks
	 * the adapter for them. Every child count and getChildAt in this class goes through this
	 * helper. Conditions inside waitFor call it again on each check, so rows that arrive later are
	 * seen.
	 */
	private ListView list(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Depth-first search that returns the view itself when it is a BadgeView, otherwise the first
	 * BadgeView found among its descendants, or null when the subtree has none.
	 */
	private BadgeView badge(View view) {
		if (view instanceof BadgeView) {
			return (BadgeView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView b = badge(((ViewGroup) view).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Pulls the list down, as the user refreshes it: the spinner turns until the app stops it. */
	private void refresh(View root) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipe);
		// A swipe gesture cannot be performed without layout, so the refresh listener is read
		// through reflection from the private mListener field. This relies on the support library
		// keeping that field name.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		// The spinner is switched on first, as a real pull does, so spinning can later see the app
		// turn it off when its load ends.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	private boolean spinning(View root) {
		return ((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing();
	}

	/**
	 * Reads the chat lines from the adapter's data rather than from row views, so counts do not
	 * depend on which rows were created.
	 */
	private List<Message> chat(SendMessageActivity chat) {
		return ((MessageAdapter) ((ListView) chat.findViewById(R.id.messageListview)).getAdapter()).getData();
	}

	/**
	 * Taps a conversation row and returns the chat activity that the tap starts. The wait ends
	 * once the chat has set an adapter on its message list, which the tests take as its history
	 * being loaded. The row index is passed as both position and id.
	 */
	private SendMessageActivity openChat(MessageActivity messages, int row) {
		ListView list = list(messages.getWindow().getDecorView(), R.id.listView1);
		list.performItemClick(list.getChildAt(row), row, row);
		SendMessageActivity chat = next(SendMessageActivity.class);
		waitFor("chat", () -> ((ListView) chat.findViewById(R.id.messageListview)).getAdapter() != null);
		return chat;
	}

	/** Me → messages: conversations with unread badges; the first opens its chat, loaded, kept locally, and a reply sent. */
	@Test
	public void conversationsAndChat() {
		login();
		MessageActivity messages = open(me(meTab()), R.id.tv_message, MessageActivity.class);
		View root = messages.getWindow().getDecorView();
		// Rows appear only after the app's request returns, so the count is checked again until
		// both conversations are listed.
		waitFor("conversations", () -> list(root, R.id.listView1).getChildCount() == 2);
		View first = list(root, R.id.listView1).getChildAt(0);
		assertEquals("小红", text(first, R.id.textView1));
		assertEquals("记得带上优惠券哦", text(first, R.id.textView2));
		assertEquals("2", badge(first).getText().toString());
		assertEquals(View.VISIBLE, badge(first).getVisibility());

		SendMessageActivity chat = openChat(messages, 0);
		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.textView1));
		List<Message> lines = chat(chat);
		assertEquals(4, lines.size());
		assertEquals("好呀，几点？", lines.get(1).getContent());
		assertTrue(lines.get(1).getIsSend());
		assertFalse(lines.get(0).getIsSend());

		// Sending a reply grows the chat from four lines to five, and the new fifth line must be
		// marked as sent.
		type(chat, R.id.messageEditText, "好的，明天见");
		chat.findViewById(R.id.messageSendButton).performClick();
		waitFor("sent", () -> chat(chat).size() == 5);
		assertTrue(chat(chat).get(4).getIsSend());

		// A second chat instance for the same conversation must already hold the reply as its
		// fifth line when its adapter appears.
		SendMessageActivity again = openChat(messages, 0);
		assertEquals(5, chat(again).size());
		assertEquals("好的，明天见", chat(again).get(4).getContent());
	}

	/** Deleting a conversation from its row; a refresh after an empty answer shows the list again. */
	@Test
	public void deleteAndRefreshConversations() throws Exception {
		// Built directly before any login, the screen gets no conversations: it must show its
		// empty view, hide the loading layout and stop the loading animation.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View root = messages.getWindow().getDecorView();
		waitFor("no messages", () -> root.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());
		assertFalse(((AnimationDrawable) ((ImageView) root.findViewById(R.id.iv_loading)).getDrawable()).isRunning());

		// After logging in, a pull-to-refresh loads the two conversations, shows the list again,
		// hides the empty view and stops the spinner.
		login();
		refresh(root);
		waitFor("conversations", () -> list(root, R.id.listView1).getChildCount() == 2);
		assertEquals(View.VISIBLE, root.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.no_message).getVisibility());
		assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());

		// Deleting the second row's conversation leaves only the first conversation in the list.
		list(root, R.id.listView1).getChildAt(1).findViewById(R.id.tv_delete).performClick();
		waitToast("删除成功");
		assertEquals(1, list(root, R.id.listView1).getChildCount());
		assertEquals("小红", text(list(root, R.id.listView1).getChildAt(0), R.id.textView1));
	}

	/**
	 * Used on chats whose history did not load, so the sent text must be the only line, at index
	 * 0.
	 */
	private void send(SendMessageActivity chat, String text) {
		type(chat, R.id.messageEditText, text);
		chat.findViewById(R.id.messageSendButton).performClick();
		waitFor("sent", () -> chat(chat).size() == 1);
		assertEquals(text, chat(chat).get(0).getContent());
	}

	/** A chat whose history failed (offline, or the login expired) opens empty and still sends; a send offline says so. */
	@Test
	public void chatWithoutHistory() throws Exception {
		login();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor("conversations", () -> list(messages.getWindow().getDecorView(), R.id.listView1).getChildCount() == 2);
		// Offline, the chat opens on its no-history layout, and a send brings the toast count to
		// two, the latest saying the network is down. The same chat instance is returned so it can
		// send again once back online.
		SendMessageActivity chat = offline(() -> {
			SendMessageActivity c = openChat(messages, 0);
			assertEquals(View.VISIBLE, c.findViewById(R.id.no_messageLayout).getVisibility());
			type(c, R.id.messageEditText, "在吗");
			c.findViewById(R.id.messageSendButton).performClick();
			waitFor("two toasts", () -> ShadowToast.shownToastCount() == 2);
			assertEquals("网络好像断开了哟", toast());
			return c;
		});
		send(chat, "在吗");

		// Removing appSecret from the preferences before opening the second chat makes its history
		// request fail as an expired login. Logging in afterwards lets that same chat send.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().remove("appSecret").commit();
		SendMessageActivity expired = openChat(messages, 1);
		login();
		send(expired, "你好");
	}

	/** Me → collections: goods open goods detail, shops open the shop page. */
	@Test
	public void collections() {
		login();
		MyCollectionActivity collection = open(me(meTab()), R.id.tv_collection, MyCollectionActivity.class);
		View root = collection.getWindow().getDecorView();
		waitFor("goods", () -> list(root, R.id.listView).getChildCount() == 3);
		ListView goods = list(root, R.id.listView);
		// Tapping the second collected goods starts goods detail with that goods' id as an extra;
		// only the started intent is checked.
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));

		// radio1 switches to the shops tab. shopFragment idles the looper first, so the fragment
		// transaction has run before the fragment is looked up.
		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("shops", () -> list(shops, R.id.listView).getChildCount() == 2);
		ListView shopList = list(shops, R.id.listView);
		shopList.performItemClick(shopList.getChildAt(0), 0, 0);
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopid"));
		// The shop name extra is compared with the row's shown title, so the test does not depend
		// on how the server names the shop.
		assertEquals(text(shopList.getChildAt(0), R.id.textView1), shop.getStringExtra("shopname"));
	}

	/**
	 * Idles the main looper so that a fragment transaction still pending from the tab click is
	 * applied before the manager is searched; throws when no shops fragment is attached.
	 */
	private Fragment shopFragment(MyCollectionActivity collection) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : collection.getSupportFragmentManager().getFragments()) {
			if (f instanceof CollectionShopFragment) {
				return f;
			}
		}
		throw new AssertionError("no shops tab");
	}

	/** No collected shop at first; after one is collected, a refresh shows it and hides the empty view. */
	@Test
	public void shopsRefreshAfterEmpty() throws Exception {
		// The appSecret written here is the same value sent as sign in the post below.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-2").commit();
		MyCollectionActivity collection = open(me(meTab()), R.id.tv_collection, MyCollectionActivity.class);
		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("empty", () -> shops.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);

		// Collecting a shop from outside the app does not change the open screen. Only the refresh
		// reloads it, after which there is one row and the empty view is hidden.
		post("name=good_collect&action=add&token=1&type=2&shopid=1&sign=seed-secret-2");
		refresh(shops);
		waitFor("shops", () -> list(shops, R.id.listView).getChildCount() == 1);
		assertEquals(View.GONE, shops.findViewById(R.id.relativeLayout2).getVisibility());
	}

	/** Offline, both tabs stop their spinner and say so; after the last goods is gone on the web site, a refresh empties the list. */
	@Test
	public void collectionRefreshes() throws Exception {
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-2").commit();
		// One goods is collected before the activity starts, so the goods tab opens with one row
		// while the shops tab stays empty.
		post("name=good_collect&action=add&token=1&type=3&goodsid=1&sign=seed-secret-2");
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		View goods = collection.getWindow().getDecorView();
		waitFor("goods", () -> list(goods, R.id.listView).getChildCount() == 1);
		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("no shops", () -> shops.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);

		// Offline, both refreshes must end with their spinners stopped and one toast each, two in
		// all, and the goods list keeps its one row.
		offline(() -> {
			refresh(goods);
			refresh(shops);
			waitFor("spinners stopped", () -> !spinning(goods) && !spinning(shops));
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals("网络好像断开了哟", toast());
			return null;
		});
		assertEquals(1, list(goods, R.id.listView).getChildCount());

		// server.reset() is expected to remove the collected goods, so the next online refresh
		// ends with an empty list and the empty view shown.
		server.reset();
		refresh(goods);
		waitFor("empty", () -> !spinning(goods));
		assertEquals(View.VISIBLE, goods.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals(0, list(goods, R.id.listView).getChildCount());
	}

	/** With an expired login the server answers without data: both tabs show their empty view and a refresh ends. */
	@Test
	public void collectionsWithExpiredLogin() throws Exception {
		// An appSecret the server does not accept leaves both tabs on their empty views. Each
		// refresh must still stop its spinner.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "expired").commit();
		MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		View goods = collection.getWindow().getDecorView();
		waitFor("empty goods", () -> goods.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);
		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("empty shops", () -> shops.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);
		refresh(goods);
		refresh(shops);
		waitFor("spinners stopped", () -> !spinning(goods) && !spinning(shops));
	}

	/** The screen turns on the shops tab: the same two pages come back, shops shown as its tab says; closing releases the receivers. */
	@Test
	public void collectionsRotate() {
		// After choosing shops and recreating the activity, the manager must hold exactly two
		// pages, not fresh duplicates, with radio1 still checked and only the shops page shown.
		ActivityController<MyCollectionActivity> c = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		c.get().findViewById(R.id.radio1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		List<Fragment> pages = c.get().getSupportFragmentManager().getFragments();
		assertEquals(2, pages.size());
		assertTrue(((RadioButton) c.get().findViewById(R.id.radio1)).isChecked());
		for (Fragment f : pages) {
			assertEquals(f instanceof CollectionShopFragment, !f.isHidden());
		}
		// Switching back to radio0 must show only the goods page among the same two restored
		// fragments.
		c.get().findViewById(R.id.radio0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : pages) {
			assertEquals(f instanceof CollectionGoodsFragment, !f.isHidden());
		}
		// After destroy, no registered receiver may still filter for the collectionshops action.
		c.destroy();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(w.intentFilter.hasAction("collectionshops"));
		}
	}

	/** A request to the shop server from outside the app (another client changing the data). */
	private void post(String form) throws Exception {
		// Writes the URL-encoded form as UTF-8 to the shop API and requires HTTP 200. The response
		// body is opened and closed unread.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example/index.php?p=api").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
