package com.landeza.sdk.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.string.ResourceUtil;

public class LoginSuccessView {
	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager.LayoutParams params;

	
	private TextView nameView;
	/**
	 * 小悬浮窗的View
	 */
	private View layout;

	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 * 
	 */
	private WindowManager winManager;

	/**
	 * 小悬浮窗的布局移动时长（毫秒）
	 */
	private int moveTime = 300;

	/**
	 * 刷新时间（毫秒）
	 */
	private int refreshTime = 10;

	/**
	 * 布局暂停显示时长（毫秒）
	 */
	private int pauseTime = 800;

	/**
	 * 会话进行总时长（毫秒）
	 */
	private int currentTime = 0;

	/**
	 * 为true，执行移出计算；为false，执行移入计算。 会话周期为移入移出
	 */
	private boolean movingOut = false;
	/**
	 * 获取屏幕的高度
	 */
	private static int displayHeight;
	
	/**
	 * 执行移动的距离(像素)
	 */
	private int moveLength;
	
	private String userName;
	
	Handler handler;
	
	private Activity instance;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so this must be
	 * built on a thread that has one.
	 */
	public LoginSuccessView(Activity context) {
		instance = context;
		winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		initView();
		// The view is added while still INVISIBLE, because initView hides it; show() makes it
		// appear.
		winManager.addView(layout, params);
		
		// The handler works in two phases driven by currentTime. Going in, each 10 ms tick adds 10
		// and moves the view down during the first 300 ms. It then holds until 1100 ms (300 +
		// 800), when movingOut flips. Going out, ticks subtract 10 and the view moves up again once
		// currentTime is at most 300. It becomes invisible at 0, after as many steps up as down,
		// which also stops the ticking loop started in show().
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (movingOut) {
					currentTime -= refreshTime;
					if (currentTime <= moveTime) {
						if (currentTime <= 0) {
							layout.setVisibility(View.INVISIBLE);
						} else {
							// Integer step: with a 1920 px screen, moveLength is 96 and each tick
							// moves 96*10/300 = 3 px.
							params.y -= (moveLength * refreshTime)
									/ moveTime;
							winManager.updateViewLayout(layout, params);
						}
					}
				} else {
					currentTime += refreshTime;
					if (currentTime >= moveTime + pauseTime) {
						movingOut = true;
					} else if (currentTime <= moveTime) {
						params.y += (moveLength * refreshTime)
								/ moveTime;
						winManager.updateViewLayout(layout, params);
					}
				}
			}
		};

	}
	
	/**
	 * 初始化悬浮窗的View和参数
	 */
	private void initView() {
		if (layout == null) {
			layout = LayoutInflater.from(instance)
					.inflate(ResourceUtil.getLayoutId(instance, "zy_login_success"),
							null);
			nameView = (TextView) layout.findViewById(ResourceUtil.getId(instance, "text_name"));
		}
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.x = 0;
			params.y = 0;
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion > Build.VERSION_CODES.M) {
				params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			} else {
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
			
		}
		// This is recomputed on each call from the static screen height, which the last
		// constructor call sets.
		moveLength = displayHeight/20;
		layout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 显示登陆成功的View
	 */
	public void show(){
		// Resetting position, clock and phase lets each call restart the slide-in from the top; the
		// previous call's loop is stopped first.
		handler.removeCallbacksAndMessages(null);
		params.x = 0;
		params.y = 0;
		currentTime = 0;
		movingOut = false;
		UserInfoBean bean = SDKGamesManager.getInstance().getUserManager().getUserBean();
		if (bean != null) {
			// Account type 2 shows the phone number instead of the user name. With no user bean,
			// the previous text stays.
			if (bean.getAccountType()==2) {
				nameView.setText(bean.getPhoneNumber());
			}else{
				nameView.setText(bean.getUserName());
			}
		}
		layout.setVisibility(View.VISIBLE);
		/**
		 * 每refreshTime毫秒更新一次
		 */
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The loop reposts itself only while the view is visible, so the handler's hide
				// step ends it.
				if (layout.getVisibility()==View.VISIBLE) {
					handler.sendEmptyMessage(0);
					handler.postDelayed(this, refreshTime);
				}else{
					handler.removeCallbacks(this);
				}
			}
		}, refreshTime);
	}
	
	public void removeView(){
		winManager.removeView(layout);
	}

}
