/*
 * Picks a date and time on five wheels and returns it to the caller. onCreate parses the
 * "datetime" extra (or uses now), sets up each wheel through initWheel, and fits the day count to
 * the chosen month. The activity listens to every wheel: a year or month change reruns updateDays,
 * and any change refreshes the preview from getPubtime. The confirm button returns the incoming
 * "id" with the chosen "pubtime".
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.jingying02.OnWheelChangedListener;
import com.example.jingying02.OnWheelClickedListener;
import com.example.jingying02.R;
import com.example.jingying02.WheelView;
import com.example.jingying02.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

//选择到店消费时间：收到 "id"、"datetime"，返回 "id"、"pubtime"
public class PubTimeActivity extends Activity implements OnWheelChangedListener, OnWheelClickedListener {
	/**
	 * Uses the same pattern getPubtime writes, so a time picked earlier can be passed back in and
	 * shown again.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
	private NumericWheelAdapter yearAdapter, dayAdapter;
	private TextView timeTv;
	/**
	 * Defaults to -1 when absent and is returned unchanged, so the caller knows which item the
	 * time belongs to.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_pub_time);
		id = getIntent().getIntExtra("id", -1);
		timeTv = (TextView) findViewById(R.id.textView1);

		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		String datetime = getIntent().getStringExtra("datetime");
		try {
			if (datetime != null) {
				// If datetime is null or fails to parse, calendar stays at the current time.
				calendar.setTime(FORMAT.parse(datetime));
			}
		} catch (ParseException e) {
			// 还没有选过时间：从现在开始选
		}
		int thisYear = now.get(Calendar.YEAR);
		// The year wheel holds only this year and next, so index 0 is this year.
		yearAdapter = new NumericWheelAdapter(this, thisYear, thisYear + 1, "%d年");
		dayAdapter = new NumericWheelAdapter(this, 1, 31, "%02d日");
		// Index is the chosen year minus this year; a saved time from this year gives 0.
		yearWheel = initWheel(R.id.wheel_year, yearAdapter, calendar.get(Calendar.YEAR) - thisYear);
		monthWheel = initWheel(R.id.wheel_month, new NumericWheelAdapter(this, 1, 12, "%02d月"),
				calendar.get(Calendar.MONTH));
		dayWheel = initWheel(R.id.wheel_day, dayAdapter, 0);
		updateDays();
		// The saved day is selected only after updateDays has fitted the day count to its month;
		// DAY_OF_MONTH minus 1 gives the index.
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel = initWheel(R.id.wheel_hour, new NumericWheelAdapter(this, 0, 23, "%02d时"),
				calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel = initWheel(R.id.wheel_minute, new NumericWheelAdapter(this, 0, 59, "%02d分"),
				calendar.get(Calendar.MINUTE));
		timeTv.setText(getPubtime());
	}

	private WheelView initWheel(int viewId, NumericWheelAdapter adapter, int current) {
		WheelView wheel = (WheelView) findViewById(viewId);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(current);
		wheel.addChangingListener(this);
		wheel.addClickingListener(this);
		return wheel;
	}

	// 年、月变化后，日的个数跟着变
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() resets every field, so only the year, the month and day 1 define the date that
		// getActualMaximum measures.
		calendar.clear();
		calendar.set(yearAdapter.getValue(yearWheel.getCurrentItem()), monthWheel.getCurrentItem(), 1);
		// April gives 30, and February gives 28, or 29 in a leap year.
		dayAdapter.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == yearWheel || wheel == monthWheel) {
			updateDays();
		}
		// Listeners are added as each wheel is built, and getPubtime reads all five, so it waits
		// until minuteWheel is assigned.
		if (minuteWheel != null) {
			timeTv.setText(getPubtime());
		}
	}

	@Override
	public void onItemClicked(WheelView wheel, int itemIndex) {
		// Tapping an item selects it.
		wheel.setCurrentItem(itemIndex);
	}

	private String getPubtime() {
		// Month and day add 1 to their indices; hour and minute indices equal their values because
		// those wheels start at 0. Indices 0, 2, 9, 14 and 5 give this year with "-03-10 14:05".
		return String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d",
				yearAdapter.getValue(yearWheel.getCurrentItem()), monthWheel.getCurrentItem() + 1,
				dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("pubtime", getPubtime());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
