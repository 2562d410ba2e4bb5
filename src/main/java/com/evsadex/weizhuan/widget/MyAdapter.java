/*
 * Renders gifts for the horizontal list. Each item shows the name, a picture fetched through
 * Volley's ImageLoader on the shared request queue, and a check mark only on the gift whose id
 * equals selectedId. A change to selectedId takes effect on the next getView call.
 */
package com.evsadex.weizhuan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evsadex.weizhuan.R;
import com.evsadex.weizhuan.entity.Gift;
import com.evsadex.weizhuan.http.RequestHelper;
import com.evsadex.weizhuan.utils.Common;

import java.util.List;

/**
 * 赠品列表，只在选中的赠品上显示 iv_checked
 */
public class MyAdapter extends BaseAdapter {

	public String selectedId = "";		//选中赠品的 id
	private Context context;
	private List<Gift> list;
	private ImageLoader imageLoader;

	public MyAdapter(Context context, List<Gift> list) {
		this.context = context;
		this.list = list;
		// LruCache counts entries here, so this adapter keeps at most 20 decoded bitmaps.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		imageLoader = new ImageLoader(RequestHelper.getQueue(context),
				new ImageLoader.ImageCache() {
					@Override
					public Bitmap getBitmap(String url) {
						return cache.get(url);
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						cache.put(url, bitmap);
					}
				});
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Gift getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gift, parent, false);
		}
		Gift gift = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(gift.getName());
		NetworkImageView iv_gift = (NetworkImageView) convertView.findViewById(R.id.iv_gift);
		iv_gift.setDefaultImageResId(R.drawable.gift_default);
		iv_gift.setErrorImageResId(R.drawable.gift_default);
		// A null path passes null, which leaves the default image. Otherwise the path is appended
		// to Common.IMAGE_HEADER, so /images/gift2.png is fetched under that prefix.
		iv_gift.setImageUrl(gift.getPicture() == null ? null
				: Common.IMAGE_HEADER + gift.getPicture(), imageLoader);
		// INVISIBLE rather than GONE keeps every item the same size whether or not it is checked.
		convertView.findViewById(R.id.iv_checked).setVisibility(
				gift.getId().equals(selectedId) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
