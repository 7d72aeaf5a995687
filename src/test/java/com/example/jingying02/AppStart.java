/*
 * Walks through a first start of the app under Robolectric: the welcome screen, the guide moved to
 * its last page and passed, then the home feed before and after scrolling. For each screen it
 * prints the class, the visible tab, any dialog showing and the texts of its visible views.
 */
package com.example.jingying02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jingying02.view.GuideActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (mvn -q test -Dtest=AppStart; left out of the plain test run): starts the app from its
 * launcher as a first run does, follows the screens it hands on to, and prints each with the text it shows.
 */
public class AppStart extends AppTestCase {

	@Test
	public void start() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		print(welcome);
		// Moves the clock past the welcome screen's timer, so it starts the guide.
		advance(1500);
		GuideActivity guide = next(GuideActivity.class);
		print(guide);
		((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
		// On the last guide page, this button leads on to the main screen.
		guide.findViewById(R.id.button1).performClick();
		MainFragmentActivity main = next(MainFragmentActivity.class);
		RecyclerView feed = main.findViewById(R.id.recyclerView);
		// The feed counts as loaded only once it holds more than one item.
		waitFor("the home tab's goods", () -> feed.getAdapter().getItemCount() > 1);
		print(main);
		// Scrolling to position 4 brings goods cards into view; their title view appearing is
		// awaited.
		feed.scrollToPosition(4);
		waitFor("the goods cards", () -> feed.findViewById(R.id.titleTv) != null);
		System.out.println("   (scrolled down the home feed)");
		print(main);
	}

	private void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		if (activity instanceof MainFragmentActivity) {
			for (Fragment f : ((MainFragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (f.getClass().getName().startsWith("com.example") && !f.isHidden()) {
					System.out.println("   tab shown: " + f.getClass().getSimpleName());
				}
			}
		}
		// Only the latest dialog is checked, and only while it is showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		System.out.println(text);
	}

	private void collect(View view, StringBuilder text) {
		// A hidden or gone view hides its whole subtree, so the walk stops there. Texts come out
		// in depth-first order, with empty ones skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("   ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
