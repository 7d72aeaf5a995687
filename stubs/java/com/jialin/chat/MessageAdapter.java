// Stands in for the jialin chat views (com.jialin.chat.MessageAdapter): a small stand-in, not the library.
// Received lines show on the left with the other party's avatar, sent lines on the right with this user's.
// getData() is live: adding to it refreshes the list.
package com.jialin.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private final Context context;
	private final List<Message> data;

	public MessageAdapter(Context context, List<Message> data) {
		this.context = context;
		this.data = new ArrayList<Message>(data) {
			@Override
			public boolean add(Message m) {
				super.add(m);
				notifyDataSetChanged();
				return true;
			}
		};
	}

	public List<Message> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).getIsSend() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message m = data.get(position);
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			int size = (int) (40 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setPadding(16, 12, 16, 12);
			row.setGravity(m.getIsSend() ? Gravity.RIGHT : Gravity.LEFT);
			TextView text = new TextView(context);
			text.setPadding(20, 12, 20, 12);
			text.setBackgroundColor(m.getIsSend() ? Color.rgb(0xA0, 0xE7, 0x5A) : Color.WHITE);
			text.setTextColor(Color.BLACK);
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
			row.addView(text, m.getIsSend() ? 0 : 1);
		}
		ImageView avatar = (ImageView) row.getChildAt(m.getIsSend() ? 1 : 0);
		((TextView) row.getChildAt(m.getIsSend() ? 0 : 1)).setText(m.getContent());
		Glide.with(context).load(m.getIsSend() ? m.getToUserAvatar() : m.getFromUserAvatar()).into(avatar);
		return row;
	}
}
