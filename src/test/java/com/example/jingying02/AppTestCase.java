package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import shopserver.ShopServer;

/** Runs the app under Robolectric against the shop server stand-in, started and reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ShopServer server;
	protected Application app;

	@Before
	public void startServer() {
		server = ShopServer.start();
		server.reset();
		System.setProperty("http.proxyPort", "1"); // the shop API is asked over https only: cleartext finds no server
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (requests are answered on other threads). */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the app's timers run: moves the clock on. */
	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next activity the app started, which must be of the given class, created and shown. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the seeded user in as the app's login does: prefs "userInfo" keep its appSecret. */
	protected void login() {
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("appSecret", "seed-secret-1").commit();
	}

	/** Takes the shop server out of the app's reach, as on a phone gone offline; gives back the port to put back. */
	protected static String offline() throws Exception {
		String port = System.getProperty("https.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		xUtilsClient().connectionPool().evictAll();
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
		return port;
	}

	/** Runs the steps offline until their xUtils requests have failed, then puts the server back. */
	protected <T> T offline(Callable<T> steps) throws Exception {
		String port = offline();
		try {
			T result = steps.call();
			waitFor("requests to fail", () -> xUtilsClient().dispatcher().runningCallsCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
			return result;
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	/** The OkHttp client that the xUtils stand-in sends the app's requests with. */
	private static OkHttpClient xUtilsClient() {
		try {
			Field base = HttpUtils.class.getDeclaredField("BASE");
			base.setAccessible(true);
			return (OkHttpClient) base.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
