/*
 * Shows one category's goods in a grid and opens the detail screen with the tapped goods id. The
 * list is read from the "goods" argument; changeGridview(list) appends the next page to the list
 * read from the argument and notifies the adapter, while the no-argument overload only reports the
 * end.
 */
package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.adapter.MyGridViewAdapter;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.view.GoodsDetailActivity;

import java.util.List;

//一个分类的商品网格，参数"goods"为第一页商品，上拉加载的下一页追加在后面
public class MyPagerFragment extends Fragment {
	List<GoodsEntity> goodsEntities;
	MyGridViewAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.my_pager_fragment, null);
		goodsEntities = getGoods();
		adapter = new MyGridViewAdapter(goodsEntities, getActivity());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(position).getGoodsid());
				startActivity(intent);
			}
		});
		return gridView;
	}

	@SuppressWarnings("unchecked")
	private List<GoodsEntity> getGoods() {
		// Throws if the fragment has no arguments and returns null if "goods" is missing; the
		// unchecked cast assumes the caller stored a List of GoodsEntity.
		return (List<GoodsEntity>) getArguments().getSerializable("goods");
	}

	//没有更多商品
	public void changeGridview() {
		// Leaves the grid unchanged and only tells the user the last page was reached.
		Toast.makeText(getActivity(), "没有更多商品了", Toast.LENGTH_SHORT).show();
	}

	//追加下一页商品
	public void changeGridview(List<GoodsEntity> list) {
		// Notification is skipped when onCreateView has not yet built the adapter.
		getGoods().addAll(list);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
