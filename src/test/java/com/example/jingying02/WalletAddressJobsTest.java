/*
 * Exercises the Me tab's wallet and address screens in Robolectric. Each test logs in, opens a
 * screen from the Me view, and polls with waitFor until the backend's answer shows in the views
 * before asserting. The wallet tests type amounts into the recharge and withdraw dialogs, then
 * read the toasts, the pay screen's intent and the balance-log rows. The address tests add, edit,
 * delete and pick the default address, checking the list after each reload. The expected texts
 * rely on the starting data the backend answers with: a ￥1000.00 balance and two addresses.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.jingying02.adapter.AddressAdapter;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.PayEntity;
import com.example.jingying02.view.BalanceActivity;
import com.example.jingying02.view.BalanceDetailActivity;
import com.example.jingying02.view.EditPersonAddressActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.PayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The wallet (balance, recharge, withdraw, balance log) and the addresses. */
public class WalletAddressJobsTest extends MeTabTestCase {

	/**
	 * Waits until the balance shows the starting ￥1000.00, so later steps act on loaded data and
	 * not on the empty layout.
	 */
	private BalanceActivity balance() {
		login();
		BalanceActivity balance = open(me(meTab()), R.id.tv_balance, BalanceActivity.class);
		waitFor("balance", () -> text(balance.getWindow().getDecorView(), R.id.textView2).equals("￥1000.00"));
		return balance;
	}

	/** Types the amount into the dialog the button opens and confirms it. */
	private void amount(BalanceActivity balance, int button, String amount) {
		balance.findViewById(button).performClick();
		// The click opens the dialog fetched here as the latest AlertDialog, and its content view
		// must be the EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(amount);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the positive button posted, so a toast or a request
		// is under way before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Me → balance: the balance, recharge to pay, and the balance log with its signs. */
	@Test
	public void balanceRechargeAndLog() {
		BalanceActivity balance = balance();
		// An empty amount is refused on the device with a toast that can be read at once. The
		// amount 50 goes to the server, so the pay screen has to be waited for.
		amount(balance, R.id.imageView4, "");
		assertEquals("请输入充值金额", toast());
		amount(balance, R.id.imageView4, "50");
		waitFor("pay screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		PayActivity pay = next(PayActivity.class);
		// The amount typed as "50" reaches the pay screen in the PayEntity's cur_money with two
		// decimals, as "50.00".
		assertEquals("50.00", ((PayEntity) pay.getIntent().getSerializableExtra("payEntity")).getCur_money());

		BalanceDetailActivity detail = open(balance, R.id.button1, BalanceDetailActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listView1)).getRefreshableView();
		waitFor("balance log", () -> list.getAdapter() != null);
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter, so rows are read
		// from the wrapped adapter, and three log entries are expected.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(3, rows.getCount());
		TextView recharge = (TextView) rows.getView(0, null, list).findViewById(R.id.textView4);
		// Credits show a plus sign in green. Debits, such as the payment for order 1002 in row 1,
		// show a minus sign in red.
		assertEquals("+￥499.00", recharge.getText().toString());
		assertEquals(Color.GREEN, recharge.getCurrentTextColor());
		View paidRow = rows.getView(1, null, list);
		TextView paid = (TextView) paidRow.findViewById(R.id.textView4);
		assertEquals("说明:订单支付 1002", text(paidRow, R.id.textView1));
		assertEquals("-￥99.00", paid.getText().toString());
		assertEquals(Color.RED, paid.getCurrentTextColor());
	}

	/** Withdraw: an empty amount, more than the balance, then an amount the server takes. */
	@Test
	public void withdraw() {
		BalanceActivity balance = balance();
		amount(balance, R.id.imageView5, "");
		assertEquals("请输入提现金额", toast());
		amount(balance, R.id.imageView5, "2000");
		// 2000 is more than the 1000.00 balance, so it is refused. 100 is accepted, and the toast
		// reports 1000.00 − 100.00 = 900.00.
		waitToast("余额不足，当前余额￥1000.00");
		amount(balance, R.id.imageView5, "100");
		waitToast("提现申请已提交，已扣除￥100.00，当前余额￥900.00");
	}

	private ManagerAddressActivity addresses() {
		login();
		ManagerAddressActivity manager = open(me(meTab()), R.id.tv_address, ManagerAddressActivity.class);
		ListView list = (ListView) manager.findViewById(R.id.listView1);
		// Waits until both starting addresses are laid out as list children, not merely until the
		// adapter is set.
		waitFor("addresses", () -> list.getAdapter() != null && list.getChildCount() == 2);
		return manager;
	}

	private ListView list(ManagerAddressActivity manager) {
		ListView list = (ListView) manager.findViewById(R.id.listView1);
		// populateItems lays out the current adapter's rows, so getChildAt returns up-to-date
		// views after each reload.
		shadowOf(list).populateItems();
		return list;
	}

	/** The row's default button (its id is the row position). */
	private RadioButton radio(ListView list, int position) {
		// The holder stored as the row's tag gives direct access to that row's radio button.
		return ((AddressAdapter.ViewHolder) list.getChildAt(position).getTag()).checkBox;
	}

	/** Fills the address screen and saves it. */
	private void save(EditPersonAddressActivity edit, String receiver) {
		// The six values go to the six edit fields in the same order, and only the receiver
		// differs between calls.
		String[] values = { receiver, "13800000002", "广东省", "广州市", "越秀区", "北京路1号" };
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6 };
		for (int i = 0; i < ids.length; i++) {
			type(edit, ids[i], values[i]);
		}
		edit.findViewById(R.id.button1).performClick();
		// The edit screen finishes itself once the save is done, and that is the signal waited
		// for.
		waitFor("saved", edit::isFinishing);
	}

	/** Me → addresses: the list with its default, add, edit and delete, each reloading the list. */
	@Test
	public void addEditDeleteAddresses() {
		ManagerAddressActivity manager = addresses();
		ListView list = list(manager);
		assertEquals("联系人:小明", text(list.getChildAt(0), R.id.textView2));
		// Row 0 is the starting default and shows 默认地址, while row 1 offers 设为默认.
		assertEquals("默认地址", text(list.getChildAt(0), R.id.textView5));
		assertEquals("设为默认", text(list.getChildAt(1), R.id.textView5));

		EditPersonAddressActivity add = open(manager, R.id.button3, EditPersonAddressActivity.class);
		add.findViewById(R.id.button1).performClick();
		// Saving with all six fields empty gathers all six prompts into one toast, joined by
		// newlines.
		assertEquals("请输入收货人\n请输入手机号\n请输入省份\n请输入城市\n请输入区县\n请输入详细地址", toast());
		save(add, "小李");
		// The new address becomes the third row, its province, city, district and street joined
		// with no separators.
		waitFor("added", () -> list(manager).getChildCount() == 3);
		assertEquals("收货地址:广东省广州市越秀区北京路1号", text(list.getChildAt(2), R.id.textView4));

		// The row's first button opens the edit screen, which gets the row's AddressEntity as the
		// "data" extra and fills its fields from it.
		list.getChildAt(2).findViewById(R.id.button1).performClick();
		EditPersonAddressActivity edit = next(EditPersonAddressActivity.class);
		assertEquals("小李", text(edit.getWindow().getDecorView(), R.id.editText1));
		assertEquals("小李", ((AddressEntity) edit.getIntent().getSerializableExtra("data")).getReceiver());
		save(edit, "老李");
		waitFor("edited", () -> text(list(manager).getChildAt(2), R.id.textView2).equals("联系人:老李"));

		// The row's second button deletes the address, and the list drops back to two rows.
		list.getChildAt(2).findViewById(R.id.button2).performClick();
		waitToast("删除成功");
		assertEquals(2, list(manager).getChildCount());
	}

	/** The default the user picks stays the default when the list is bound again (after a delete). */
	@Test
	public void pickedDefaultStays() {
		ManagerAddressActivity manager = addresses();
		EditPersonAddressActivity add = open(manager, R.id.button3, EditPersonAddressActivity.class);
		save(add, "小李");
		waitFor("added", () -> list(manager).getChildCount() == 3);

		// Picking row 1's radio button moves the default from row 0 to row 1. After a delete
		// rebinds the list, row 1 must still be checked.
		radio(list(manager), 1).performClick();
		waitToast("设置成功");
		ListView list = list(manager);
		assertEquals("设为默认", text(list.getChildAt(0), R.id.textView5));
		assertEquals("默认地址", text(list.getChildAt(1), R.id.textView5));
		list.getChildAt(2).findViewById(R.id.button2).performClick();
		waitToast("删除成功");
		assertTrue(radio(list(manager), 1).isChecked());

		// Reopening from the Me tab loads the list from the server again, and the address now
		// listed first, 小明妈妈, is the default.
		ManagerAddressActivity again = open(me(meTab()), R.id.tv_address, ManagerAddressActivity.class);
		waitFor("addresses", () -> list(again).getChildCount() == 2);
		assertEquals("联系人:小明妈妈", text(list(again).getChildAt(0), R.id.textView2));
		assertEquals("默认地址", text(list(again).getChildAt(0), R.id.textView5));
	}

	/** The list fails to load offline; the next saved address loads it. */
	@Test
	public void addressListLoadsAfterAFailedFirstLoad() throws Exception {
		login();
		View me = me(meTab());
		// offline(...) opens the screen with no network, so the first load fails and the list gets
		// no adapter. Saving a new address afterwards must trigger the load that sets the adapter,
		// with three rows.
		ManagerAddressActivity manager = offline(() -> open(me, R.id.tv_address, ManagerAddressActivity.class));
		save(open(manager, R.id.button3, EditPersonAddressActivity.class), "小李");
		waitFor("list", () -> ((ListView) manager.findViewById(R.id.listView1)).getAdapter() != null && list(manager).getChildCount() == 3);
	}
}
