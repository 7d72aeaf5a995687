/*
 * Robolectric tests of the order screens reached from the Me tab: the order list's status tabs,
 * paying, cancelling, deleting, refunding, confirming receipt with the pay password, evaluating
 * with text, ratings and photos, order detail and the in-store number. Each test logs in through
 * myOrders, waits until the list holds the expected count, then taps row buttons and follows the
 * activities they start. Confirmation dialogs are accepted with positive, and api reads the
 * server's data afterwards. Photo tests write PNG files with ImageIO where the app expects camera
 * output or album pictures, and serve those pictures through the Pictures provider under
 * MediaStore's authority. EvaluateOrderActivity.mDataList is static, so evaluation tests clear it
 * first.
 */
package com.example.jingying02;

import static com.example.jingying02.CartOrderJobsTest.api;
import static com.example.jingying02.CartOrderJobsTest.idle;
import static com.example.jingying02.CartOrderJobsTest.positive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.view.ConfirmReceiveActivity;
import com.example.jingying02.view.EvaluateOrderActivity;
import com.example.jingying02.view.FindPaypwActivity;
import com.example.jingying02.view.ImageBucketChooseActivity;
import com.example.jingying02.view.ImageZoomActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MyOrderActivity;
import com.example.jingying02.view.OrderDetailActivity;
import com.example.jingying02.view.OrderListActivity;
import com.example.jingying02.view.PayActivity;
import com.example.jingying02.view.SNScannerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** My orders from the Me tab, their actions, evaluation with photos, order detail, in-store number. */
@Config(qualifiers = "w360dp-h1200dp")
public class OrdersJobsTest extends AppTestCase {

	/** The device's pictures: three in two albums. */
	public static class Pictures extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; query builds each file path from it.
		 */
		static String dir;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row fills whatever projection the caller asks for, in the order id, file path,
			// album name. Two rows share one album name and the third has another, which gives two
			// albums.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "1", dir + "/a.png", "Camera" });
			c.addRow(new Object[] { "2", dir + "/b.png", "Camera" });
			c.addRow(new Object[] { "3", dir + "/c.png", "Download" });
			return c;
		}

		/**
		 * No type is reported, and the write methods change nothing and report no rows.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** My orders opened from the Me tab's entry (all, or a status), once its list is loaded. */
	private MyOrderActivity myOrders(int entry, int count) {
		// Logs in, chooses radio4 and idles so the MeFragment is attached, then taps the given
		// entry. The wait needs both the adapter count and at least one created row, because the
		// tests read rows with getChildAt right away.
		login();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.radio4).performClick();
		idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				f.getView().findViewById(entry).performClick();
			}
		}
		MyOrderActivity mo = next(MyOrderActivity.class);
		ListView list = mo.findViewById(R.id.listView1);
		waitFor("orders", () -> list.getCount() == count && list.getChildCount() > 0);
		return mo;
	}

	/**
	 * getChildAt counts created rows, so this matches the adapter position only while the list is
	 * scrolled to its top.
	 */
	private static View row(Activity mo, int i) {
		return ((ListView) mo.findViewById(R.id.listView1)).getChildAt(i);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the next started intent targets the expected class, then builds the activity
	 * from that intent and returns its controller, so the test can drive its lifecycle.
	 */
	private <T extends Activity> ActivityController<T> nextController(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * Clicks the first view in the latest dialog whose text contains item, then idles so the click
	 * takes effect. get(0) throws when no view matches.
	 */
	private static void chooseInDialog(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	@Test
	public void j12MyOrdersFromTheMeTabByStatusTab() {
		// All nine orders are listed. The first is a refund in progress, so its main button is
		// disabled. Tabs radio1 and radio4 narrow the list to one unpaid order and to two finished
		// ones, the second already evaluated and disabled.
		MyOrderActivity mo = myOrders(R.id.tv_all_order, 9);
		assertEquals("退款中", text(row(mo, 0), R.id.textView2));
		assertFalse(row(mo, 0).findViewById(R.id.button1).isEnabled());
		mo.findViewById(R.id.radio1).performClick();
		ListView list = mo.findViewById(R.id.listView1);
		waitFor("unpaid tab", () -> list.getCount() == 1);
		assertEquals("待支付", text(row(mo, 0), R.id.textView2));
		assertEquals("去支付", text(row(mo, 0), R.id.button1));
		assertEquals("取消订单", text(row(mo, 0), R.id.button2));
		mo.findViewById(R.id.radio4).performClick();
		waitFor("done tab", () -> list.getCount() == 2);
		assertEquals("去评价", text(row(mo, 0), R.id.button1));
		assertEquals("已评价", text(row(mo, 1), R.id.button1));
		assertFalse(row(mo, 1).findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void payNowHandsTheUnpaidOrderToPayment() {
		// The unpaid entry preselects radio1. The first button hands the order to payment, which
		// shows its amount and number, and paying waits for the server's answer text.
		MyOrderActivity mo = myOrders(R.id.tv_status1, 1);
		assertTrue(((android.widget.RadioButton) mo.findViewById(R.id.radio1)).isChecked());
		row(mo, 0).findViewById(R.id.button1).performClick();
		PayActivity pay = next(PayActivity.class);
		assertEquals("￥44.80", text(pay.getWindow().getDecorView(), R.id.textView1));
		assertEquals("订单号：20250320101500001", text(pay.getWindow().getDecorView(), R.id.textView3));
		pay.findViewById(R.id.button1).performClick();
		waitFor("payment answer", () -> text(pay.getWindow().getDecorView(), R.id.textView5).equals("未支付"));
	}

	@Test
	public void cancelClosesTheUnpaidOrderAndItsDeleteButtonDeletes() throws Exception {
		MyOrderActivity mo = myOrders(R.id.tv_status1, 1);
		// Cancelling closes the order, disables its first button and turns its second into delete.
		// Deleting removes it from the list.
		row(mo, 0).findViewById(R.id.button2).performClick();
		positive("是否取消该订单");
		waitFor("closed", () -> text(row(mo, 0), R.id.textView2).equals("已关闭"));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(row(mo, 0).findViewById(R.id.button1).isEnabled());
		Button delete = row(mo, 0).findViewById(R.id.button2);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		positive("是否要删除该订单");
		ListView list = mo.findViewById(R.id.listView1);
		waitFor("deleted", () -> list.getCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server's own list, read with the same sign as the login, must drop from nine orders
		// to eight.
		JSONArray left = api("name", "order", "action", "myorder", "sign", "seed-secret-1").getJSONArray("data");
		assertEquals(8, left.length());
	}

	@Test
	public void refundClosesThePaidOrder() {
		MyOrderActivity mo = myOrders(R.id.tv_status2, 1);
		Button refund = row(mo, 0).findViewById(R.id.button1);
		assertEquals("退款", refund.getText().toString());
		refund.performClick();
		positive("是否要退款");
		waitFor("refunded", () -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关闭", text(row(mo, 0), R.id.textView2));
		assertFalse(refund.isEnabled());
		((BaseAdapter) ((ListView) mo.findViewById(R.id.listView1)).getAdapter()).notifyDataSetChanged();
		// Rows are rebound from the adapter's data, so the closed state must come from the data
		// and not only from the views the click changed.
		idle();
		assertEquals("已关闭", text(row(mo, 0), R.id.button1));
		assertFalse(row(mo, 0).findViewById(R.id.button1).isEnabled());
		assertEquals("删除", text(row(mo, 0), R.id.button2));
	}

	@Test
	public void inStoreOrdersStayFilteredOnPullToRefresh() throws Exception {
		// The local extra set to 2 opens only the in-store orders, one here. A pull-to-refresh
		// fired through the private listener must keep that filter.
		login();
		MyOrderActivity mo = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(app, MyOrderActivity.class).putExtra("local", "2")).setup().get();
		ListView list = mo.findViewById(R.id.listView1);
		waitFor("in-store orders", () -> list.getCount() == 1);
		SwipeRefreshLayout swipe = mo.findViewById(R.id.swipe);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor("refreshed", () -> !swipe.isRefreshing());
		assertEquals(1, list.getCount());
		assertEquals("到店消费", text(row(mo, 0), R.id.button1));
	}

	@Test
	public void photosOfAnEvaluationLeftByBackAreNotOfferedAgain() throws Exception {
		// The static list outlives activities, so it is cleared to start without photos left by
		// another test.
		EvaluateOrderActivity.mDataList.clear();
		MyOrderActivity mo = myOrders(R.id.tv_status4, 2);
		row(mo, 0).findViewById(R.id.button1).performClick();
		ActivityController<EvaluateOrderActivity> first = nextController(EvaluateOrderActivity.class);
		ViewGroup goods = first.get().findViewById(R.id.evaluateLayout);
		waitFor("goods to evaluate", () -> goods.getChildCount() == 1);
		GridView grid = first.get().findViewById(R.id.gridView1);
		// The first grid cell opens the photo choice dialog. Choosing the camera starts a capture
		// intent, and the test writes that intent's output file itself.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		chooseInDialog("拍照");
		Intent camera = shadowOf(app).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		// The result arrives between pause and resume, as when the camera returns. Afterwards the
		// grid holds two cells.
		first.pause();
		shadowOf(first.get()).receiveResult(camera, Activity.RESULT_OK, null);
		first.resume();
		idle();
		assertEquals(2, grid.getChildCount());
		// Leaving by back and destroying the screen must drop the photo, so a new evaluation
		// screen for the same order shows one cell only.
		first.get().onBackPressed();
		first.pause().stop().destroy();
		row(mo, 0).findViewById(R.id.button1).performClick();
		EvaluateOrderActivity again = nextController(EvaluateOrderActivity.class).get();
		ViewGroup goods2 = again.findViewById(R.id.evaluateLayout);
		waitFor("goods to evaluate", () -> goods2.getChildCount() == 1);
		assertEquals(1, ((GridView) again.findViewById(R.id.gridView1)).getChildCount());
	}

	@Test
	public void confirmReceiptChecksThePayPassword() {
		// An empty password only toasts, a wrong one keeps the screen open, the first button opens
		// the find-pay-password screen, and the right password finishes the screen.
		MyOrderActivity mo = myOrders(R.id.tv_status3, 3);
		assertEquals("确认收货", text(row(mo, 0), R.id.button1));
		row(mo, 0).findViewById(R.id.button1).performClick();
		ConfirmReceiveActivity cr = next(ConfirmReceiveActivity.class);
		EditText password = cr.findViewById(R.id.editText1);
		cr.findViewById(R.id.imageView2).performClick();
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		password.setText("000000");
		cr.findViewById(R.id.imageView2).performClick();
		waitFor("wrong password", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cr.isFinishing());
		cr.findViewById(R.id.button1).performClick();
		assertEquals(FindPaypwActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		password.setText("123456");
		cr.findViewById(R.id.imageView2).performClick();
		waitFor("received", cr::isFinishing);
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void evaluationPostsEachGoodsUnderItsOwnSaleid() throws Exception {
		// Confirming receipt of order 1005 through the api first gives a third finished order with
		// two goods, shown as the third row.
		api("name", "order", "action", "confirm_receipt", "ordersid", "1005", "paypass", "123456", "sign", "seed-secret-1");
		EvaluateOrderActivity.mDataList.clear();
		MyOrderActivity mo = myOrders(R.id.tv_status4, 3);
		assertEquals("去评价", text(row(mo, 2), R.id.button1));
		row(mo, 2).findViewById(R.id.button1).performClick();
		EvaluateOrderActivity eo = next(EvaluateOrderActivity.class);
		ViewGroup goods = eo.findViewById(R.id.evaluateLayout);
		waitFor("goods to evaluate", () -> goods.getChildCount() == 2);
		((EditText) goods.getChildAt(0).findViewById(R.id.editText1)).setText("香蕉很甜");
		((EditText) goods.getChildAt(1).findViewById(R.id.editText1)).setText("锅很好用");
		((RatingBar) goods.getChildAt(1).findViewById(R.id.ratingBar1)).setRating(3);
		// Each goods row gets its own text, and the second its own rating. After submit, the first
		// comment for goods 5 and for goods 26 must be their own texts, which catches an
		// evaluation posted under the wrong goods.
		eo.findViewById(R.id.button1).performClick();
		waitFor("evaluated", eo::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// A finished evaluation starts the order list again.
		assertEquals(MyOrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("香蕉很甜", comments("5").getJSONObject(0).getString("content"));
		assertEquals("锅很好用", comments("26").getJSONObject(0).getString("content"));
	}

	/**
	 * Reads the list of evaluations the server holds for a goods id.
	 */
	private static JSONArray comments(String goodsid) throws Exception {
		return api("name", "goods_Evaluation", "goodsid", goodsid).getJSONObject("data").getJSONArray("list");
	}

	@Test
	public void evaluationPhotosFromCameraAlbumAndZoomAreUploaded() throws Exception {
		// Three 1600x900 pictures are written to the external cache dir and served by Pictures, so
		// the album chooser finds them as the device's photos.
		File dir = app.getExternalCacheDir();
		for (String name : new String[] { "a", "b", "c" }) {
			ImageIO.write(new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name + ".png"));
		}
		Pictures.dir = dir.getPath();
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		EvaluateOrderActivity.mDataList.clear();
		MyOrderActivity mo = myOrders(R.id.tv_status4, 2);
		row(mo, 0).findViewById(R.id.button1).performClick();
		ActivityController<EvaluateOrderActivity> first = nextController(EvaluateOrderActivity.class);
		EvaluateOrderActivity eo = first.get();
		ViewGroup goods = eo.findViewById(R.id.evaluateLayout);
		waitFor("goods to evaluate", () -> goods.getChildCount() == 1);
		GridView grid = eo.findViewById(R.id.gridView1);
		waitFor("photo grid", () -> grid.getChildCount() == 1);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		chooseInDialog("拍照");
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", new File(output.getPath()));
		first.pause();
		shadowOf(eo).receiveResult(camera, Activity.RESULT_OK, null);
		first.resume();
		idle();
		assertEquals(2, grid.getChildCount());

		// Choosing the album finishes the evaluation screen and starts the chooser. The first
		// album has two pictures, and tapping the second picture shows its mark.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		chooseInDialog("从相册选择");
		assertTrue(eo.isFinishing());
		first.pause().stop();
		ImageBucketChooseActivity chooser = next(ImageBucketChooseActivity.class);
		ListView albums = chooser.findViewById(R.id.listView1);
		assertEquals(2, albums.getCount());
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		idle();
		GridView pictures = chooser.findViewById(R.id.gridView1);
		pictures.performItemClick(pictures.getChildAt(1), 1, 1);
		idle();
		assertEquals(View.VISIBLE, pictures.getChildAt(1).findViewById(R.id.textView1).getVisibility());
		chooser.findViewById(R.id.button1).performClick();
		assertTrue(chooser.isFinishing());

		// Confirming the chooser starts a new evaluation screen whose grid holds three cells: the
		// camera photo, the album photo and one more.
		ActivityController<EvaluateOrderActivity> second = nextController(EvaluateOrderActivity.class);
		ViewGroup goods2 = second.get().findViewById(R.id.evaluateLayout);
		waitFor("goods to evaluate", () -> goods2.getChildCount() == 1);
		GridView grid2 = second.get().findViewById(R.id.gridView1);
		waitFor("two photos", () -> grid2.getChildCount() == 3);
		grid2.performItemClick(grid2.getChildAt(0), 0, 0);
		// Zoom shows 1/2, and its button removes the shown photo, leaving 1/1. Resuming the
		// evaluation screen then shrinks the grid to two cells.
		ImageZoomActivity zoom = next(ImageZoomActivity.class);
		assertEquals("1/2", text(zoom.getWindow().getDecorView(), R.id.textView1));
		zoom.findViewById(R.id.button1).performClick();
		assertEquals("1/1", text(zoom.getWindow().getDecorView(), R.id.textView1));
		second.pause().resume();
		idle();
		assertEquals(2, grid2.getChildCount());

		((EditText) second.get().findViewById(R.id.editText1)).setText("鼠标很安静");
		// Submitting uploads one photo with the evaluation of goods 15 and leaves the static list
		// empty.
		second.get().findViewById(R.id.button1).performClick();
		waitFor("evaluated", second.get()::isFinishing);
		assertEquals(1, comments("15").getJSONObject(0).getJSONArray("pic").length());
		assertTrue(EvaluateOrderActivity.mDataList.isEmpty());
	}

	@Test
	public void shippedOrdersShowDetailGoodsAndInStoreNumber() {
		MyOrderActivity mo = myOrders(R.id.tv_status3, 3);
		// The second row's button opens the in-store number screen. The first row's goods area
		// opens order detail, whose scroll view stays hidden until loaded, and its goods bar lists
		// the order's two goods.
		assertEquals("到店消费", text(row(mo, 1), R.id.button1));
		row(mo, 1).findViewById(R.id.button1).performClick();
		SNScannerActivity sn = next(SNScannerActivity.class);
		assertEquals("07950676", text(sn.getWindow().getDecorView(), R.id.textView1));

		((ViewGroup) row(mo, 0).findViewById(R.id.linearLayout1)).getChildAt(1).performClick();
		OrderDetailActivity detail = next(OrderDetailActivity.class);
		View page = detail.getWindow().getDecorView();
		waitFor("order detail", () -> detail.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		assertEquals("订单号：20250312184000005", text(page, R.id.textView1));
		assertEquals("订单状态：卖家已发货", text(page, R.id.textView2));
		assertEquals("买家留言：香蕉要熟一点的", text(page, R.id.textView12));
		assertEquals("物流单号：LS20250312001", text(page, R.id.textView9));
		detail.findViewById(R.id.relativeLayout1).performClick();
		OrderListActivity goods = next(OrderListActivity.class);
		assertEquals("共2件", text(goods.getWindow().getDecorView(), R.id.textView2));
		assertEquals(2, ((ListView) goods.findViewById(R.id.listView1)).getCount());
	}
}
