/*
 * Builds one horizontal row of cells from the item list in its constructor, each an icon, a title
 * and an optional count badge; the list index becomes the position passed to onItemClick. The
 * listener is called without null checks on every click and close, so it must be supplied.
 */
package com.landeza.sdk.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 悬浮菜单：一排图标加标题，第i个子View就是第i项；点击一项后回调并收起菜单
 */
public class FloatMenuView extends LinearLayout {

	private OnMenuClickListener listener;

	public FloatMenuView(Context context, List<FloatItem> items, Drawable bg, boolean drawRedPointNum,
			OnMenuClickListener listener) {
		super(context);
		this.listener = listener;
		setOrientation(HORIZONTAL);
		setBackground(bg);
		// 8dp base unit, e.g. 16 px at density 2.0; icons are four units square (32dp) and the
		// row's vertical padding is half a unit.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			final FloatItem item = items.get(i);
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, 0, pad, 0);
			ImageView icon = new ImageView(context);
			icon.setImageBitmap(item.icon);
			cell.addView(icon, new LayoutParams(pad * 4, pad * 4));
			TextView title = new TextView(context);
			title.setText(item.title);
			title.setTextColor(item.titleColor);
			title.setTextSize(12);
			cell.addView(title);
			// The badge appears only when enabled and dotNum has text other than "0", so "0", ""
			// and null all hide it.
			if (drawRedPointNum && item.dotNum != null && !item.dotNum.isEmpty() && !"0".equals(item.dotNum)) {
				TextView dot = new TextView(context);
				dot.setText(item.dotNum);
				dot.setTextColor(Color.WHITE);
				dot.setBackgroundColor(item.bgColor);
				dot.setTextSize(10);
				cell.addView(dot);
			}
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FloatMenuView.this.listener.onItemClick(position, item.title);
					close();
				}
			});
			addView(cell);
		}
	}

	/**
	 * 收起菜单并回调dismiss()
	 */
	public void close() {
		// The visibility check makes repeated calls harmless: dismiss fires once per opening, even
		// when hide follows a close.
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
			listener.dismiss();
		}
	}

	public interface OnMenuClickListener {
		void onItemClick(int position, String tag);

		void dismiss();
	}
}
