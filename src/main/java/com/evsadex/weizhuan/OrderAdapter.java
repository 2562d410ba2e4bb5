/*
 * Holds an order list that grows by whole pages and renders each order as one text block in a
 * built-in single-text row.
 */
package com.evsadex.weizhuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsadex.weizhuan.entity.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表，分页加载时逐页追加
 */
public class OrderAdapter extends BaseAdapter {

	private List<Order> list = new ArrayList<Order>();
	private Context context;

	public OrderAdapter(List<Order> list, Context context) {
		this.context = context;
		// Copies the given items into the adapter's own list; a null list leaves it empty.
		updateData(list);
	}

	// 清空数据
	public void resetData() {
		list.clear();
		notifyDataSetChanged();
	}

	// 追加一页数据
	public void updateData(List<Order> page) {
		if (page != null) {
			list.addAll(page);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1 has a TextView as its root, which is why the recycled view can be
			// cast directly below.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		// Missing order fields print as null through string concatenation.
		Order order = list.get(position);
		((TextView) convertView).setText("赠品：" + order.giftName + "\n宝贝："
				+ order.product + "\n收货人：" + order.receiver + "  "
				+ order.phone + "\n地址：" + order.address);
		return convertView;
	}
}
