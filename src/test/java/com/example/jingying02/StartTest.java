/*
 * Drives the app's launch in Robolectric by building the splash activity, calling advance(1500),
 * and picking up each started screen with next(...). One test follows a first run through the
 * guide pager to the main screen. The other checks that a splash left before the delay runs out
 * starts no screen.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.example.jingying02.fragment.IndexFragment;
import com.example.jingying02.view.GuideActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher's splash, on a first run, goes through the guide to the main screen. */
public class StartTest extends AppTestCase {

	/**
	 * The guide must come right after the splash, and the splash must have written isUsed as
	 * false.
	 */
	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		advance(1500);
		GuideActivity guide = next(GuideActivity.class);
		// The default passed here is true, so the assertion also fails if the splash never wrote
		// isUsed under the "tvku" preferences.
		assertFalse(app.getSharedPreferences("tvku", Context.MODE_PRIVATE).getBoolean("isUsed", true));

		View start = guide.findViewById(R.id.button1);
		// The start button stays hidden until the pager reaches item 2, its third page.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) guide.findViewById(R.id.viewPager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();

		MainFragmentActivity main = next(MainFragmentActivity.class);
		// The main screen's tab bar holds five radio buttons, and the first fragment in its
		// manager is the index page.
		assertEquals(5, ((RadioGroup) main.findViewById(R.id.radioGroup1)).getChildCount());
		assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof IndexFragment);
	}

	/** Leaving the splash before it moves on starts no screen afterwards. */
	@Test
	public void splashLeftEarlyStartsNothing() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Back is pressed and the activity is taken through pause, stop and destroy before the
		// clock moves, so whatever the splash had pending must not start any activity.
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		advance(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
