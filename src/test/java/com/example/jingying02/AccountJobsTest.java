/*
 * Drives the account screens as a user would. Each test starts on the Me tab or an account screen,
 * types into fields, presses buttons and lets requests finish through runServices and waitToast.
 * It then checks the toasts, which screen started next, the "userInfo" preferences and what the Me
 * tab shows. The SMS codes come from the shop server's lastCode, and system properties set by a
 * test are cleared or put back before it ends.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;

import com.example.jingying02.entity.ThirdLoginEntity;
import com.example.jingying02.fragment.IndexFragment;
import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.view.BalanceActivity;
import com.example.jingying02.view.BindAccount2Activity;
import com.example.jingying02.view.BindAccountActivity;
import com.example.jingying02.view.ForgetPasswordActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.MyCollectionActivity;
import com.example.jingying02.view.MyOrderActivity;
import com.example.jingying02.view.RegisterActivity;
import com.example.jingying02.view.UpdatePassActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.stream.Collectors;

/** The account (login, register, passwords, QQ/WeChat login and binding) and the Me tab. */
public class AccountJobsTest extends MeTabTestCase {

	/**
	 * The QQ login test sets this property; clearing it after every test stops a later test from
	 * reusing that sign-in.
	 */
	@After
	public void clearSignIn() {
		System.clearProperty("sharesdk.QQ.userId");
	}

	/**
	 * The same preferences file in which the app stores the logged-in user.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Password login from the Me tab: empty fields, a wrong password, then the right one; Me shows the user. */
	@Test
	public void passwordLoginFromMeTab() {
		MainFragmentActivity main = meTab();
		assertEquals("登录/注册", text(me(main), R.id.textView1));
		LoginActivity login = open(main, R.id.headLayout, LoginActivity.class);

		login.findViewById(R.id.button1).performClick();
		// Both empty fields are reported together in one toast, joined by a newline.
		assertEquals("电话号码/用户名不能为空\n密码不能为空", toast());
		type(login, R.id.editText1, "13800000000");
		type(login, R.id.editText2, "wrong1");
		login.findViewById(R.id.button1).performClick();
		// The login button stays disabled while the request is out and is enabled again after the
		// refusal.
		assertFalse(login.findViewById(R.id.button1).isEnabled());
		runServices();
		waitToast("账号或密码错误");
		assertTrue(login.findViewById(R.id.button1).isEnabled());

		type(login, R.id.editText2, "123456");
		login.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("登录成功");
		assertTrue(login.isFinishing());
		assertEquals("seed-secret-1", prefs().getString("appSecret", null));
		// After a successful login the cart is told to refresh, with update_error 0.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "update_shopcart".equals(i.getAction()) && i.getIntExtra("update_error", -1) == 0));
		WebView web = (WebView) login.findViewById(R.id.webView);
		// The web login is a separate request, so its page load is awaited; the URL ends with the
		// stored appSecret as sign.
		waitFor("web-session login", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("sign=seed-secret-1"));

		// Back on main, the Me tab shows the logged-in user's name and phone.
		backToMain();
		assertEquals("小明", text(me(main), R.id.textView1));
		assertEquals("13800000000", text(me(main), R.id.textView2));
	}

	/** The Me tab's entries open their screens, a logged-out user is sent to log in first. */
	@Test
	public void meTabEntries() {
		MainFragmentActivity main = meTab();
		me(main).findViewById(R.id.tv_balance).performClick();
		// Without a login, the balance entry only toasts and opens the login screen.
		assertEquals("请先登录", toast());
		next(LoginActivity.class);

		login();
		backToMain();
		// Each row holds the entry's view id, the screen it must start and the "status" extra
		// expected, which is null where the entry passes none.
		Object[][] entries = { { R.id.tv_all_order, MyOrderActivity.class, null }, { R.id.tv_status1, MyOrderActivity.class, "1" },
				{ R.id.tv_status4, MyOrderActivity.class, "4" }, { R.id.tv_collection, MyCollectionActivity.class, null },
				{ R.id.tv_balance, BalanceActivity.class, null }, { R.id.tv_address, ManagerAddressActivity.class, null },
				{ R.id.tv_message, MessageActivity.class, null } };
		for (Object[] e : entries) {
			me(main).findViewById((Integer) e[0]).performClick();
			// Taking the next started activity also removes it, so each click is checked against
			// its own intent.
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
			assertEquals(e[2], intent.getStringExtra("status"));
		}
	}

	/** Register with an SMS code from the login screen; a wrong code is refused; the new account logs in. */
	@Test
	public void registerWithSmsCode() {
		LoginActivity login = open(meTab(), R.id.headLayout, LoginActivity.class);
		RegisterActivity register = open(login, R.id.textView2, RegisterActivity.class);
		register.findViewById(R.id.button1).performClick();
		assertEquals("请输入手机号", toast());

		type(register, R.id.editText1, "13600000000");
		register.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("验证码已发送");
		Button code = (Button) register.findViewById(R.id.button1);
		assertFalse(code.isEnabled());
		// After sending, the code button is disabled and shows a countdown text.
		assertTrue(code.getText().toString().endsWith("秒后重新获取"));

		String sms = server.lastCode("13600000000");
		// Types a code that surely differs from the one sent: if the server sent 000000 the test
		// types 111111, otherwise 000000.
		type(register, R.id.editText2, sms.equals("000000") ? "111111" : "000000");
		type(register, R.id.editText3, "abcdef");
		register.findViewById(R.id.button2).performClick();
		runServices();
		waitToast("验证码不正确或已过期");
		// A refused code enables the submit button again, so the user can retry.
		assertTrue(register.findViewById(R.id.button2).isEnabled());
		type(register, R.id.editText2, sms);
		register.findViewById(R.id.button2).performClick();
		runServices();
		waitToast("注册成功");
		assertTrue(register.isFinishing());

		// The login screen stayed under the closed register screen, so the new account is tried
		// there.
		type(login, R.id.editText1, "13600000000");
		type(login, R.id.editText2, "abcdef");
		login.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("登录成功");
	}

	/** Forgotten login password: code for an unknown phone refused, reset by SMS code, the new password logs in. */
	@Test
	public void forgottenPassword() {
		LoginActivity login = open(meTab(), R.id.headLayout, LoginActivity.class);
		ForgetPasswordActivity forget = open(login, R.id.button2, ForgetPasswordActivity.class);
		type(forget, R.id.editText1, "13600000000");
		forget.findViewById(R.id.button1).performClick();
		runServices();
		// Asking for a code for an unregistered phone is refused.
		waitToast("该手机号未注册");

		type(forget, R.id.editText1, "13800000000");
		forget.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("正在获取验证码");
		assertFalse(forget.findViewById(R.id.button1).isEnabled());
		forget.findViewById(R.id.button2).performClick();
		// Validation runs before any request, so this toast is read at once, without running
		// services.
		assertEquals("请输入验证短信\n密码不能为空", toast());
		type(forget, R.id.editText2, server.lastCode("13800000000"));
		type(forget, R.id.editText3, "654321");
		forget.findViewById(R.id.button2).performClick();
		waitToast("修改密码成功,重新登录");
		assertTrue(forget.isFinishing());

		type(login, R.id.editText1, "13800000000");
		type(login, R.id.editText2, "654321");
		login.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("登录成功");
	}

	/** QQ login of an account already linked: stored, old main closed, main opened on the Me tab. */
	@Test
	public void qqLoginOfLinkedAccount() {
		// Set before the login screen opens; the test expects this id to be stored as "userid".
		System.setProperty("sharesdk.QQ.userId", "qq-openid-seed");
		MainFragmentActivity main = meTab();
		LoginActivity login = open(main, R.id.headLayout, LoginActivity.class);
		login.findViewById(R.id.imageView2).performClick();
		waitFor("login", login::isFinishing);
		// The main screen that opened login is closed too, and a new main is started.
		assertTrue(main.isFinishing());
		assertEquals("seed-secret-1", prefs().getString("appSecret", null));
		assertEquals("qq-openid-seed", prefs().getString("userid", null));
		MainFragmentActivity again = next(MainFragmentActivity.class);
		assertEquals("小明", text(me(again), R.id.textView1));
	}

	/** WeChat login of an unlinked account binds it to an existing one; empty fields and an unknown account. */
	@Test
	public void wechatLoginBindsExistingAccount() {
		LoginActivity login = open(meTab(), R.id.headLayout, LoginActivity.class);
		login.findViewById(R.id.imageView3).performClick();
		waitFor("bind screen", login::isFinishing);
		BindAccount2Activity bind = next(BindAccount2Activity.class);
		// The third-party account is handed to the bind screen as a serialized extra that holds
		// its user id.
		assertEquals("wx-openid-1", ((ThirdLoginEntity) bind.getIntent().getSerializableExtra("thirdLoginEntity")).getUserid());

		bind.findViewById(R.id.button1).performClick();
		assertEquals("绑定的账号不能为空密码不能为空", toast());
		type(bind, R.id.editText1, "13600000000");
		type(bind, R.id.editText2, "123456");
		bind.findViewById(R.id.button1).performClick();
		waitToast("账号不存在，请先注册");
		// An unknown account sends the user to register, while the bind screen stays open for
		// another try.
		next(RegisterActivity.class);

		type(bind, R.id.editText1, "13900000000");
		bind.findViewById(R.id.button1).performClick();
		waitToast("绑定成功");
		assertTrue(bind.isFinishing());
		// Binding logs in as the existing account: its appSecret is stored and main shows its
		// name.
		assertEquals("seed-secret-2", prefs().getString("appSecret", null));
		MainFragmentActivity main = next(MainFragmentActivity.class);
		assertEquals("小红", text(me(main), R.id.textView1));
	}

	/** From the WeChat login's bind screen, binding a phone by SMS code creates the account, then its password is set and the user is logged in. */
	@Test
	public void phoneBindThenSetPassword() {
		LoginActivity login = open(meTab(), R.id.headLayout, LoginActivity.class);
		login.findViewById(R.id.imageView3).performClick();
		waitFor("bind screen", login::isFinishing);
		BindAccountActivity bind = open(next(BindAccount2Activity.class), R.id.textView3, BindAccountActivity.class);
		type(bind, R.id.editText1, "13600000000");
		bind.findViewById(R.id.button1).performClick();
		runServices();
		waitToast("正在获取验证码");
		type(bind, R.id.editText2, "x");
		bind.findViewById(R.id.button2).performClick();
		waitToast("验证码不正确或已过期");
		// Moving the clock on shows that a refused code starts no screen, even after the app's
		// timers fire.
		advance(1500);
		assertNull(shadowOf(app).getNextStartedActivity());

		type(bind, R.id.editText2, server.lastCode("13600000000"));
		bind.findViewById(R.id.button2).performClick();
		waitToast("绑定成功，请设置登录密码");
		// The success toast comes first; the switch to the password screen waits on a timer, which
		// this moves past.
		advance(1000);
		UpdatePassActivity pass = next(UpdatePassActivity.class);
		pass.findViewById(R.id.button1).performClick();
		assertEquals("密码不能为空", toast());
		type(pass, R.id.editText1, "abcdef");
		pass.findViewById(R.id.button1).performClick();
		waitToast("密码设置成功");
		assertTrue(pass.isFinishing());
		MainFragmentActivity main = next(MainFragmentActivity.class);
		// fragid 1 asks main for the Me tab, where the new account's name shows.
		assertEquals(1, main.getIntent().getIntExtra("fragid", -1));
		assertEquals("微信用户", text(me(main), R.id.textView1));
	}

	/** Forgotten password offline: the failure is told, submit can be tried again; closed code screens stop listening. */
	@Test
	public void forgottenPasswordOffline() throws Exception {
		// Built directly rather than through the Me tab, so no other screen is involved.
		ActivityController<ForgetPasswordActivity> c = Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
		ForgetPasswordActivity forget = c.get();
		type(forget, R.id.editText1, "13800000000");
		type(forget, R.id.editText2, "123456");
		type(forget, R.id.editText3, "654321");
		// offline returns the previous https proxy port, which is restored in finally so the later
		// steps and tests reach the server again.
		String port = offline();
		try {
			forget.findViewById(R.id.button2).performClick();
			waitToast("网络好像出现问题了,请稍后重试");
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		// After the failure, the submit button can be pressed again.
		assertTrue(forget.findViewById(R.id.button2).isEnabled());
		c.pause().stop().destroy();
		Robolectric.buildActivity(BindAccountActivity.class).setup().pause().stop().destroy();
		// Destroying both code screens must unregister their receivers for the code broadcast.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.example.jingying01.getcode")));
	}

	/** After a rotation only the chosen tab shows, and the tabs still switch. */
	@Test
	public void rotationKeepsOneTabShown() {
		meTab();
		// recreate acts as a rotation; idling the looper lets the fragment manager restore the
		// tabs.
		MainFragmentActivity main = mainController.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the Me fragment may be visible; a restored tab that is not hidden would show over
		// it.
		assertEquals(Arrays.asList(MeFragment.class), shown(main));
		main.findViewById(R.id.radio0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(IndexFragment.class), shown(main));
	}

	/**
	 * Returns the classes of the visible fragments from the app's packages, in manager order;
	 * library fragments are filtered out so the lists compare exactly.
	 */
	private Object shown(MainFragmentActivity main) {
		return main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> !f.isHidden() && f.getClass().getName().startsWith("com.example")).map(Fragment::getClass)
				.collect(Collectors.toList());
	}
}
