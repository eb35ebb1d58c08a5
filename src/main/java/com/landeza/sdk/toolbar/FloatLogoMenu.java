/*
 * Builder collects options, and showWithListener constructs the menu, adding a hidden
 * FloatMenuView and then the logo ImageView straight into the activity's decor view. DragListener
 * takes every touch on the logo: a tap becomes performClick, which toggles the menu beside the
 * logo, while a drag past the touch slop moves the logo and opens ToolBarManager's delete window.
 * Releasing inside that area restores the pre-drag position and hides both views until show is
 * called.
 */
package com.landeza.sdk.toolbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.landeza.sdk.manager.SDKGamesManager;

import java.util.ArrayList;

/**
 * 游戏界面上的悬浮图标：点击展开/收起菜单，拖动可移动，拖到删除区域则隐藏（摇一摇重新显示）
 */
public class FloatLogoMenu {

	private Activity activity;
	private ImageView logoView;
	private FloatMenuView menuView;
	private int logoSize;

	private FloatLogoMenu(Builder b, FloatMenuView.OnMenuClickListener listener) {
		activity = b.activity;
		FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// 48dp in pixels, e.g. 48 × 3.0 = 144 px; it sizes the logo, offsets it from the right
		// edge and rounds the default background.
		logoSize = (int) (48 * dm.density);
		Drawable bg = b.bgDrawable;
		// A supplied drawable wins, so backMenuColor and the circle option only affect the
		// generated shape.
		if (bg == null) {
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(b.backMenuColor);
			if (b.circleBg) {
				shape.setCornerRadius(logoSize / 2);
			}
			bg = shape;
		}
		menuView = new FloatMenuView(activity, b.items, bg, b.redPointNum, listener);
		menuView.setVisibility(View.GONE);
		// Added before the logo, so the logo draws on top where the two overlap.
		decor.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		logoView = new ImageView(activity);
		logoView.setImageBitmap(b.logo);
		decor.addView(logoView, new FrameLayout.LayoutParams(logoSize, logoSize, Gravity.TOP | Gravity.LEFT));
		// location 0 means the left edge, anything else the right, e.g. 1080 − 144 = 936 px.
		logoView.setX(b.location == 0 ? 0 : dm.widthPixels - logoSize);
		logoView.setY(dm.heightPixels / 3);
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
		});
		// This listener consumes every event, so the click listener above runs only through
		// performClick.
		logoView.setOnTouchListener(new DragListener(ViewConfiguration.get(activity).getScaledTouchSlop()));
	}

	private void toggleMenu() {
		if (menuView.getVisibility() == View.VISIBLE) {
			menuView.close();
			return;
		}
		// Measuring first gives a width before the menu's first layout, which placing it left of
		// the logo needs.
		menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		float x = logoView.getX();
		// Compares the logo centre with mid-screen: with a 144 px logo at x = 0, 72 < 540 on a
		// 1080 px screen, so the menu opens right at x = 144.
		boolean onLeft = x + logoSize / 2 < activity.getResources().getDisplayMetrics().widthPixels / 2;
		menuView.setX(onLeft ? x + logoSize : x - menuView.getMeasuredWidth());
		menuView.setY(logoView.getY());
		menuView.setVisibility(View.VISIBLE);
	}

	public void show() {
		logoView.setVisibility(View.VISIBLE);
	}

	public void hide() {
		menuView.close();
		logoView.setVisibility(View.GONE);
	}

	/**
	 * 拖动图标：超过touch slop后跟随手指并显示删除窗口，松手在删除区域内则隐藏悬浮窗；未拖动则算点击
	 */
	private class DragListener implements View.OnTouchListener {
		private int slop;
		private float downX, downY, startX, startY;
		private boolean dragging;

		DragListener(int slop) {
			this.slop = slop;
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			ToolBarManager bar = SDKGamesManager.getInstance().getGameBarManager();
			// Offsets from the last ACTION_DOWN in raw screen coordinates; on a down event they
			// are stale and unused.
			float dx = e.getRawX() - downX;
			float dy = e.getRawY() - downY;
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = e.getRawX();
					downY = e.getRawY();
					startX = v.getX();
					startY = v.getY();
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!dragging && Math.hypot(dx, dy) > slop) {
						dragging = true;
						menuView.close();
						if (bar != null) {
							bar.createDeleteWindow(activity);
						}
					}
					if (dragging) {
						// Start position plus finger offset keeps the logo under the finger
						// without reading its own moving coordinates.
						v.setX(startX + dx);
						v.setY(startY + dy);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
					if (!dragging) {
						if (up) {
							v.performClick();
						}
					} else if (bar != null) {
						// Only a real release can delete; the delete window is removed either way,
						// and without a ToolBarManager the logo stays where dropped.
						boolean inDelete = up && bar.isInDeleteArea(e.getRawX(), e.getRawY());
						bar.removeDeleteFloatWindow(activity);
						if (inDelete) {
							// 摇一摇再显示时回到拖动前的位置
							v.setX(startX);
							v.setY(startY);
							hide();
						}
					}
					dragging = false;
					break;
			}
			return true;
		}
	}

	public static class Builder {
		private Activity activity;
		private Bitmap logo;
		private boolean circleBg;
		private int backMenuColor;
		private Drawable bgDrawable;
		private ArrayList<FloatItem> items = new ArrayList<>();
		private int location;
		private boolean redPointNum;

		public Builder withActivity(Activity activity) {
			this.activity = activity;
			return this;
		}

		public Builder logo(Bitmap logo) {
			this.logo = logo;
			return this;
		}

		public Builder drawCicleMenuBg(boolean circleBg) {
			this.circleBg = circleBg;
			return this;
		}

		public Builder backMenuColor(int color) {
			this.backMenuColor = color;
			return this;
		}

		public Builder setBgDrawable(Drawable drawable) {
			this.bgDrawable = drawable;
			return this;
		}

		public Builder setFloatItems(ArrayList<FloatItem> items) {
			this.items = items;
			return this;
		}

		/**
		 * @param location 0 = 屏幕左边，其他 = 右边
		 */
		public Builder defaultLocation(int location) {
			this.location = location;
			return this;
		}

		public Builder drawRedPointNum(boolean redPointNum) {
			this.redPointNum = redPointNum;
			return this;
		}

		/**
		 * Each call adds a new menu and logo to the decor view, and activity must be set first.
		 */
		public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
			FloatLogoMenu menu = new FloatLogoMenu(this, listener);
			menu.show();
			return menu;
		}
	}
}
