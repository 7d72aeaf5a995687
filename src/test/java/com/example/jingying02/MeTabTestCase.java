package com.example.jingying02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.view.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account, wallet, address, message and collection job tests, which start at the Me tab. */
public abstract class MeTabTestCase extends AppTestCase {

	protected ActivityController<MainFragmentActivity> mainController;

	/** The app's main screen with its fifth tab (Me) chosen, as a user taps it. */
	protected MainFragmentActivity meTab() {
		mainController = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = mainController.get();
		main.findViewById(R.id.radio4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The view of the Me tab. */
	protected View me(FragmentActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no Me tab");
	}

	/** The user comes back to the main screen. */
	protected void backToMain() {
		mainController.pause().resume();
	}

	/** Taps a view of the activity and returns the activity it started. */
	protected <T extends Activity> T open(Activity from, int id, Class<T> type) {
		return open(from.getWindow().getDecorView(), id, type);
	}

	protected <T extends Activity> T open(View from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return next(type);
	}

	/** Runs the IntentServices the app started, as Android would. */
	@SuppressWarnings("unchecked")
	protected void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildIntentService(type, intent).create().handleIntent();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast says the text. */
	protected void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}
}
