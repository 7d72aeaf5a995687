package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J17 (messages) and J18 (collections). */
public class MessageCollectionJobsTest extends MeTabTestCase {

	private ListView list(View root, int id) {
		ListView list = (ListView) root.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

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

	/** Pulls the list down, as the user refreshes it. */
	private void refresh(View root) throws Exception {
		java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(R.id.swipe))).onRefresh();
	}

	private List<Message> chat(SendMessageActivity chat) {
		return ((MessageAdapter) ((ListView) chat.findViewById(R.id.messageListview)).getAdapter()).getData();
	}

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

		type(chat, R.id.messageEditText, "好的，明天见");
		chat.findViewById(R.id.messageSendButton).performClick();
		waitFor("sent", () -> chat(chat).size() == 5);
		assertTrue(chat(chat).get(4).getIsSend());

		SendMessageActivity again = openChat(messages, 0);
		assertEquals(5, chat(again).size());
		assertEquals("好的，明天见", chat(again).get(4).getContent());
	}

	/** Deleting a conversation from its row; a refresh after an empty answer shows the list again. */
	@Test
	public void deleteAndRefreshConversations() throws Exception {
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		View root = messages.getWindow().getDecorView();
		waitFor("no messages", () -> root.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());

		login();
		refresh(root);
		waitFor("conversations", () -> list(root, R.id.listView1).getChildCount() == 2);
		assertEquals(View.VISIBLE, root.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.no_message).getVisibility());
		assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());

		list(root, R.id.listView1).getChildAt(1).findViewById(R.id.tv_delete).performClick();
		waitToast("删除成功");
		assertEquals(1, list(root, R.id.listView1).getChildCount());
		assertEquals("小红", text(list(root, R.id.listView1).getChildAt(0), R.id.textView1));
	}

	/** Me → collections: goods open goods detail, shops open the shop page. */
	@Test
	public void collections() {
		login();
		MyCollectionActivity collection = open(me(meTab()), R.id.tv_collection, MyCollectionActivity.class);
		View root = collection.getWindow().getDecorView();
		waitFor("goods", () -> list(root, R.id.listView).getChildCount() == 3);
		ListView goods = list(root, R.id.listView);
		goods.performItemClick(goods.getChildAt(1), 1, 1);
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));

		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("shops", () -> list(shops, R.id.listView).getChildCount() == 2);
		ListView shopList = list(shops, R.id.listView);
		shopList.performItemClick(shopList.getChildAt(0), 0, 0);
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("shopid"));
		assertEquals(text(shopList.getChildAt(0), R.id.textView1), shop.getStringExtra("shopname"));
	}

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
		app.getSharedPreferences("userInfo", 0).edit().putString("appSecret", "seed-secret-2").commit();
		MyCollectionActivity collection = open(me(meTab()), R.id.tv_collection, MyCollectionActivity.class);
		collection.findViewById(R.id.radio1).performClick();
		View shops = shopFragment(collection).getView();
		waitFor("empty", () -> shops.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);

		post("name=good_collect&action=add&token=1&type=2&shopid=1&sign=seed-secret-2");
		refresh(shops);
		waitFor("shops", () -> list(shops, R.id.listView).getChildCount() == 1);
		assertEquals(View.GONE, shops.findViewById(R.id.relativeLayout2).getVisibility());
	}

	/** A request to the shop server from outside the app (another client changing the data). */
	private void post(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.shop.example/index.php?p=api").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
