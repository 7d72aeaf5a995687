/*
 * Extends the comment rows with a strip of picture thumbnails and a tap that opens
 * CommentDetailActivity for the comment's cid. The base getView inflates or recycles the row and
 * fills in the text. This override then rebuilds the picture strip and rebinds the click listener.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.jingying02.entity.CommentEntity;
import com.example.jingying02.view.CommentDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商品评价列表适配器: avatar, name, time, text and picture thumbnails; a tap opens the comment.
 */
public class CommentAdapter extends CommentAdapter1 {

	public CommentAdapter(List<CommentEntity> commentEntities, Context context) {
		super(commentEntities, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		final CommentEntity commentEntity = commentEntities.get(position);
		LinearLayout picLayout = ((ViewHolder) convertView.getTag()).picLayout;
		// A recycled row still holds the previous comment's thumbnails, so the strip is cleared
		// before this comment's are added.
		picLayout.removeAllViews();
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		for (String pic : commentEntity.getPics()) {
			ImageView imageView = new ImageView(context);
			// Each thumbnail is 120 by 120 pixels, cropped to fill, with a 10-pixel gap on its
			// right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(120, 120);
			imageView.setLayoutParams(lp);
			imageView.setPadding(0, 0, 10, 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Picture entries are relative paths and get the fixed server base prefixed before
			// loading.
			bitmapUtils.display(imageView, "http://backend.example/" + pic);
			picLayout.addView(imageView);
		}
		// Set on every bind so the listener holds this row's comment, not one from an earlier use
		// of the view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommentDetailActivity.class);
				intent.putExtra("id", commentEntity.getCid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
