/*
 * Binds comment entries to list rows showing the avatar, commenter name, formatted time and text.
 * getView inflates showcomment_item only for a fresh row and keeps its widgets in a ViewHolder
 * stored as the tag. On each bind it loads the avatar with Glide and converts the stored
 * timestamp.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.CommentItemEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShowCommentAdapter extends BaseAdapter {
	private Context context;
	private List<CommentItemEntity> commentItemEntities;

	public ShowCommentAdapter(Context context,
			List<CommentItemEntity> commentItemEntities) {
		super();
		this.context = context;
		this.commentItemEntities = commentItemEntities;
	}

	@Override
	public int getCount() {
		return commentItemEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return commentItemEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.showcomment_item, null);
			holder.avatarIv = (ImageView) convertView
					.findViewById(R.id.imageView27);
			holder.nameTv = (TextView) convertView.findViewById(R.id.textView35);
			holder.timeTv = (TextView) convertView.findViewById(R.id.textView36);
			holder.contentTv = (TextView) convertView
					.findViewById(R.id.textView37);

			convertView.setTag(holder);

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		CommentItemEntity commentItemEntity = commentItemEntities.get(position);

		// The avatar field is a path relative to the site root and is appended to its base URL.
		Glide.with(context).load("http://www.shop.example/"+commentItemEntity.getAvatar())
				.into(holder.avatarIv);
		holder.nameTv.setText(commentItemEntity.getUname());
		
		//把秒级时间戳转换成日期
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The creation time is a string of seconds since the epoch, and multiplying by 1000 gives
		// the milliseconds Date expects: "90" becomes 90000. SimpleDateFormat renders it in the
		// device's default time zone, and a non-numeric value makes Long.valueOf throw.
		long mills = Long.valueOf(commentItemEntity.getCreat_time());
		String date = dateFormat.format(new Date(mills*1000));
		holder.timeTv.setText(date);
		holder.contentTv.setText(commentItemEntity.getContent());
		
		return convertView;
	}

	class ViewHolder {
		ImageView avatarIv;// 头像
		TextView nameTv;// 评论者名字
		TextView timeTv;// 评论时间
		TextView contentTv;// 评论内容
	}
	
}
