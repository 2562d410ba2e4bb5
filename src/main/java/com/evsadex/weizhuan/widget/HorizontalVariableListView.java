/*
 * Lays out every item of a ListAdapter side by side in one LinearLayout inside a horizontal scroll
 * view, and rebuilds it whenever the adapter reports a change. Item clicks go to performItemClick,
 * which in Single mode marks only the clicked view as selected and then notifies the listener.
 */
package com.evsadex.weizhuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.evsadex.weizhuan.utils.DataSetObserverExtended;

/**
 * 横向滚动的一行列表：按 adapter 排出各项，并跟随 adapter 的数据变化
 */
public class HorizontalVariableListView extends HorizontalScrollView {

	public enum SelectionMode {
		Single
	}

	public interface OnItemClickedListener {
		boolean onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private LinearLayout row;
	private ListAdapter adapter;
	private SelectionMode selectionMode;
	private OnItemClickedListener onItemClickedListener;
	private DataSetObserverExtended observer = new DataSetObserverExtended() {
		@Override
		public void onChanged() {
			layoutItems();
		}
	};

	public HorizontalVariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Detach from the previous adapter first, so its later changes no longer redraw this
			// view.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// The new adapter must not be null, since it is registered and laid out at once.
		adapter.registerDataSetObserver(observer);
		layoutItems();
	}

	public void setSelectionMode(SelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		onItemClickedListener = listener;
	}

	// 按 adapter 重排各项，已有的 view 交给 adapter 复用
	private void layoutItems() {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = row.getChildAt(i);
			// The child already at this index is offered for reuse, so an adapter that returns it
			// unchanged keeps the view in place.
			View item = adapter.getView(i, old, row);
			if (item != old) {
				if (old != null) {
					row.removeViewAt(i);
				}
				row.addView(item, i);
			}
			final int position = i;
			// Listeners are set on every pass, so each view reports its current index.
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position);
				}
			});
		}
		// Trims children left over from a longer list: with 5 children and a count of 3, views 3
		// and 4 are removed.
		row.removeViews(count, row.getChildCount() - count);
	}

	private void performItemClick(View view, int position) {
		if (selectionMode == SelectionMode.Single) {
			for (int i = 0; i < row.getChildCount(); i++) {
				row.getChildAt(i).setSelected(row.getChildAt(i) == view);
			}
		}
		if (onItemClickedListener != null) {
			onItemClickedListener.onItemClick(null, view, position,
					adapter.getItemId(position));
		}
	}
}
