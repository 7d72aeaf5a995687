// Stands in for the wevey selector dialogs (com.wevey.selector.dialog.NormalSelectionDialog): a small stand-in,
// not the library. A bottom dialog: an optional title, one button per item and a cancel button.
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NormalSelectionDialog {
	private final Builder b;
	private final Dialog dialog;
	private final LinearLayout items;

	private NormalSelectionDialog(Builder b) {
		this.b = b;
		Context c = b.context;
		dialog = new Dialog(c);
		dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		if (b.titleVisible) {
			TextView title = new TextView(c);
			title.setText(b.titleText);
			title.setGravity(Gravity.CENTER);
			title.setTextSize(b.titleTextSize);
			title.setTextColor(c.getResources().getColor(b.titleTextColor));
			root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(b.titleHeight)));
		}
		items = new LinearLayout(c);
		items.setOrientation(LinearLayout.VERTICAL);
		root.addView(items);
		Button cancel = new Button(c);
		cancel.setText(b.cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(b.itemHeight)));
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		int width = (int) (c.getResources().getDisplayMetrics().widthPixels * b.itemWidth);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, b.context.getResources().getDisplayMetrics());
	}

	public void setDataList(ArrayList<String> list) {
		items.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final Button item = new Button(b.context);
			final int position = i;
			item.setText(list.get(i));
			item.setTextSize(b.itemTextSize);
			item.setTextColor(b.context.getResources().getColor(b.itemTextColor));
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (b.listener != null) b.listener.onItemClick(item, position);
				}
			});
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(b.itemHeight)));
		}
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public static class Builder {
		private final Context context;
		private boolean titleVisible, canceledOnTouchOutside;
		private int titleHeight, titleTextSize, titleTextColor, itemHeight, itemTextColor, itemTextSize;
		private float itemWidth;
		private String titleText, cancelText;
		private DialogOnItemClickListener listener;

		/**
		 * Nothing gets a default here, unlike the library's Builder, which starts with sizes and
		 * colours already set. An unset item height or width stays 0, so the buttons or the window
		 * get no size. An unset colour stays resource id 0, which getColor cannot resolve.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setlTitleVisible(boolean visible) {
			titleVisible = visible;
			return this;
		}

		public Builder setTitleHeight(int dp) {
			titleHeight = dp;
			return this;
		}

		public Builder setTitleText(String text) {
			titleText = text;
			return this;
		}

		public Builder setTitleTextSize(int sp) {
			titleTextSize = sp;
			return this;
		}

		public Builder setTitleTextColor(int colorRes) {
			titleTextColor = colorRes;
			return this;
		}

		public Builder setItemHeight(int dp) {
			itemHeight = dp;
			return this;
		}

		public Builder setItemWidth(float fractionOfScreen) {
			itemWidth = fractionOfScreen;
			return this;
		}

		public Builder setItemTextColor(int colorRes) {
			itemTextColor = colorRes;
			return this;
		}

		public Builder setItemTextSize(int sp) {
			itemTextSize = sp;
			return this;
		}

		public Builder setCancleButtonText(String text) {
			cancelText = text;
			return this;
		}

		public Builder setOnItemListener(DialogOnItemClickListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancel) {
			canceledOnTouchOutside = cancel;
			return this;
		}

		public NormalSelectionDialog build() {
			return new NormalSelectionDialog(this);
		}
	}
}
