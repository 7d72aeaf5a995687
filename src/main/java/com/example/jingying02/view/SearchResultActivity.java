/*
 * When the search button is pressed, reads the trimmed keyword and opens the goods list with it as
 * the "content" extra; the back image only goes back.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;

/**
 * 搜索: the keyword typed here opens the goods list for it.
 */
public class SearchResultActivity extends Activity {
	private EditText editText1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		editText1 = (EditText) findViewById(R.id.editText1);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			String keyword = editText1.getText().toString().trim();
			// Trimming first means a keyword of only spaces is refused with a toast, and no list
			// opens.
			if (keyword.equals("")) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(SearchResultActivity.this, GoodsListActivity.class);
			intent.putExtra("content", keyword);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
