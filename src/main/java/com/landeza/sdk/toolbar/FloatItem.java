/*
 * Data for one menu entry, kept in package-private fields that FloatMenuView reads directly when
 * it builds the entry's cell.
 */
package com.landeza.sdk.toolbar;

import android.graphics.Bitmap;

/**
 * 悬浮菜单的一项：标题、标题颜色、角标背景色、图标和角标数字
 */
public class FloatItem {

	String title;
	int titleColor;
	int bgColor;
	Bitmap icon;
	String dotNum;

	public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
		this.title = title;
		this.titleColor = titleColor;
		this.bgColor = bgColor;
		this.icon = icon;
		this.dotNum = dotNum;
	}
}
