/*
 * A ListView adapter that shows each CommentEntity as a row with avatar, nickname, time text and
 * content. Rows are inflated once and recycled through a ViewHolder stored in the view's tag. The
 * holder also keeps the row's picture layout, which this class never fills. The list, the context
 * and the holder are package-visible so a subclass can reach them.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CommentEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 评论回复适配器: avatar, name, time and text of each reply.
 */
public class CommentAdapter1 extends BaseAdapter {
	/**
	 * Package-visible so subclasses in this package can use them.
	 */
	Context context;
	List<CommentEntity> commentEntities;

	public CommentAdapter1(List<CommentEntity> commentEntities, Context context) {
		this.commentEntities = commentEntities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return commentEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return commentEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.comment_item, null);
			holder.avatarIv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.nameTv = (TextView) convertView.findViewById(R.id.textView1);
			holder.timeTv = (TextView) convertView.findViewById(R.id.textView2);
			holder.contentTv = (TextView) convertView.findViewById(R.id.textView3);
			// Looked up here so a subclass can fill it without searching the row again.
			holder.picLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CommentEntity commentEntity = commentEntities.get(position);
		// The avatar is loaded asynchronously into the recycled image view.
		new BitmapUtils(context).display(holder.avatarIv, commentEntity.getAvatar());
		holder.nameTv.setText(commentEntity.getNickname());
		holder.timeTv.setText(commentEntity.getTimeStr());
		holder.contentTv.setText(commentEntity.getContent());
		return convertView;
	}

	class ViewHolder {
		ImageView avatarIv;
		TextView nameTv, timeTv, contentTv;
		LinearLayout picLayout;
	}
}
