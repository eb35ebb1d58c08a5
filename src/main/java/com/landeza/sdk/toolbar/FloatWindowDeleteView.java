/*
 * Inflates a layout found by resource name into this LinearLayout and keeps handles to its root,
 * background and text views. The constructor also copies the root's declared width and height into
 * static fields, which ToolBarManager reads to size and place the delete window and to test
 * whether a point falls inside it.
 */
package com.landeza.sdk.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 删除悬浮窗口的入口
 * 
 */
public class FloatWindowDeleteView extends LinearLayout {
	
	/**
	 * 删除窗口的根布局
	 */
	private RelativeLayout deleteFloatWindow;
	
	/**
	 * 删除窗口的背景布局
	 */
	private LinearLayout deleteBgFloatWindow;
	
	/**
	 * 记录删除窗口的宽度
	 */
	public static int widthOfDeleteView;

	/**
	 * 记录删除窗口的高度
	 */
	public static int heightOfDeleteView;
	
	private TextView tv_hideFloatView;

	public FloatWindowDeleteView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(context.getResources().getIdentifier("zy_hide_toolbar_delete_window",
                "layout", context.getPackageName()), this);
		deleteFloatWindow = (RelativeLayout) findViewById(context.getResources().getIdentifier("rl_hide_float_view", "id",
				context.getPackageName()));
		deleteBgFloatWindow= (LinearLayout) findViewById(context.getResources().getIdentifier("ll_hide_float_view", "id",
				context.getPackageName()));
		tv_hideFloatView= (TextView) findViewById(context.getResources().getIdentifier("tv_hide_float_view", "id",
				context.getPackageName()));
		// These values come from the layout params, not from measuring, so they are whatever the
		// layout declares. Each new instance overwrites the shared statics.
		widthOfDeleteView = deleteFloatWindow.getLayoutParams().width;
		heightOfDeleteView = deleteFloatWindow.getLayoutParams().height;
		
	}

	public TextView getTextView() {
		return tv_hideFloatView;
	}


	public LinearLayout getdeleteBgFloatWindow() {
		return deleteBgFloatWindow;
	}


	public RelativeLayout getdeleteFloatWindow() {
		return deleteFloatWindow;
	}

}
