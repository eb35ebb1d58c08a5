/*
 * Manages a floating logo menu and a drag-to-delete window over an activity. show() queues mRun
 * after 100 ms. That runs showInternal, which does nothing until setLogin(true), then posts
 * ShowTask and sets a shake listener that calls show() again. ShowTask rebuilds the item list and
 * builds the menu on its first complete run; later runs only show it again, while dismiss posts a
 * task that hides it. The delete window is added and removed around drags. isInDeleteArea tests
 * points against the screen size recorded at construction and the delete view's static size.
 */
package com.landeza.sdk.toolbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.taptap.sdk.TapTapSdk;
import com.landeza.sdk.account.DialogManager;
import com.landeza.sdk.account.userinfo.UserCenterManager;
import com.landeza.sdk.bean.PropertiesBean;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.DeviceUtil;
import com.landeza.sdk.utils.string.LogUtil;
import com.landeza.sdk.utils.string.ResourceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 控制所有与悬浮窗有关的操作
 * 
 * 
 */
public class ToolBarManager {

	private Context context;

	private boolean mIsLogin;
	

	public static String TAG = ToolBarManager.class.getName();
	
	private boolean mIsUpdate;

	private boolean mIsVistor;

	private Activity activity;

	/**
	 * 用于更新悬浮窗的位置
	 */
	private WindowManager.LayoutParams params;
	
	/**
	 * 删除窗口的更新位置
	 */
	private static WindowManager.LayoutParams deleteWindowParams;
	
	/**
	 * 删除悬浮窗口
	 */
	private FloatWindowDeleteView deleteFloatWindow;

	/**
	 * 记录屏幕的宽度
	 */
	private static int displayWidth;
	/**
	 * 记录屏幕的高度
	 */
	private static int displayHeight;
	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private WindowManager winManager;
	
	private SensorManagerHelper sensorHelper;
	
	private int showType;
	private FloatLogoMenu mFloatMenu;
	
	/**
	 * A Handler built with no arguments is bound to the looper of the thread that constructs the
	 * manager, so every posted task runs on that thread.
	 */
	public Handler mHandler = new Handler();
	private ArrayList<FloatItem> itemList = new ArrayList<>();
	protected Runnable mRun = new Runnable() {
		
		@Override
		public void run() {
			showInternal();
			// Removing mRun after it runs drops any copies still queued by show() calls made
			// before it fired, so a burst of shakes leads to a single showInternal.
			mHandler.removeCallbacks(mRun);
		}
	};
	

	/**
	 * 初始化mWindowManger，mWindowManger对象可以让我们从WindowManager中获取更多的关于窗口的参数
	 * 
	 * @param context
	 */
	public ToolBarManager(Context context) {
		// The constructor requires an Activity, because the cast throws ClassCastException for any
		// other Context.
		this.activity = (Activity) context;
		this.context = context;
		winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read once into static fields shared by all instances, so the delete-area
		// math keeps this size until another manager is constructed.
		ToolBarManager.displayWidth = context.getResources().getDisplayMetrics().widthPixels;
		ToolBarManager.displayHeight = context.getResources().getDisplayMetrics().heightPixels;

	}

	public void showInternal() {
		// Nothing is shown, and no shake listener is attached, until setLogin(true) has been
		// called.
		if (!isLogin()) {
			return;
		}
		showFloat();
		
		if (sensorHelper == null) {
			LogUtil.d(TAG, "创建Floatview");
				sensorHelper = new SensorManagerHelper(context);
		}
		// The helper is created once, but the listener is set again on every call. A shake calls
		// show(), which goes back through mRun to this method.
		sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {

			@Override
			public void onShake() {
				show();
			}
		});

	}

	/**
	 * 
	 * 创建删除悬浮窗 当开始拖动大悬浮窗时调用
	 */
	public void createDeleteWindow(Context context) {
		// At most one delete window exists at a time, so calling this again while one is showing
		// does nothing.
		if (deleteFloatWindow == null) {
			deleteFloatWindow = new FloatWindowDeleteView(context);
			// These params are static and built only once. Their x, width and height keep the
			// delete view's size and the screen width from the first creation.
			if (deleteWindowParams == null) {
				deleteWindowParams = new WindowManager.LayoutParams();
				// For example, with a screen width of 1080 and a view width of 400, x = (1080 -
				// 400) / 2 = 340. With LEFT gravity this centers the view, and y = 0 with BOTTOM
				// gravity puts it at the bottom edge.
				deleteWindowParams.x = (displayWidth - FloatWindowDeleteView.widthOfDeleteView) / 2; // 水平居中
				deleteWindowParams.y = 0; // 处于屏幕最下面
				int currentapiVersion = Build.VERSION.SDK_INT;
				// Releases above M use TYPE_APPLICATION, and older ones use TYPE_TOAST.
				if (currentapiVersion > Build.VERSION_CODES.M) {
					deleteWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				} else {
					deleteWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
				deleteWindowParams.format = PixelFormat.RGBA_8888;
				deleteWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				deleteWindowParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
				deleteWindowParams.width = FloatWindowDeleteView.widthOfDeleteView;
				deleteWindowParams.height = FloatWindowDeleteView.heightOfDeleteView;
			}
			winManager.addView(deleteFloatWindow, deleteWindowParams);
		}
	}
	
	/**
	 * 设置删除toast的文字颜色，只要在创建删除view之后才有效
	 * @param color
	 */
	public void setDeleteTextColor(int color) {
		if (deleteFloatWindow != null) {
			deleteFloatWindow.getTextView().setTextColor(color);
		}
	}
	
	/**
	 * 设置删除toast的背景，只要在创建删除view之后才有效
	 * @param drawableid
	 */
	public void setDeleteBackground(int drawableid) {
		if (deleteFloatWindow != null) {
			deleteFloatWindow.getdeleteBgFloatWindow().setBackgroundResource(drawableid);
		}
	}

	/**
	 * 将删除悬浮窗从屏幕上移除。
	 * 
	 * @param context
	 *            继承自Context的对象
	 */
	public void removeDeleteFloatWindow(Context context) {
		if (deleteFloatWindow != null) {
			deleteFloatWindow.removeAllViews();
			winManager.removeView(deleteFloatWindow);
			// Setting the field to null makes isDeleteWindowShowing return false and lets
			// createDeleteWindow add a fresh view.
			deleteFloatWindow= null;
		}
	}

	/**
	 * 关闭悬浮提示框
	 * 
	 */
	public void dismiss() {
		dismissInternal();
	}
	
	public void dismissInternal() {
		// Hiding is posted rather than run directly, so it runs after any ShowTask that was
		// already queued.
		mHandler.post(new DissmissTask());
	}
	
	private class DissmissTask implements Runnable{

		@Override
		public void run() {
			if (mFloatMenu != null) {
				mFloatMenu.hide();
			}
		}
		
	}


	/**
	 * 删除窗口是否正在显示
	 * 
	 * @return
	 */
	public boolean isDeleteWindowShowing() {
		return (deleteFloatWindow != null);
	}

	/**
	 * 判断当前的位置是否在删除区域之内。
	 * 
	 * @param x
	 *            当前悬浮窗的横坐标
	 * @param y
	 *            当前悬浮窗的纵坐标
	 * @return 当已经进入删除区域返回true，否则返回false。
	 */
	public boolean isInDeleteArea(float x, float y) {
		// Strict comparisons with integer-divided bounds. With a screen of 1080 by 1920 and a 400
		// by 200 view, a point counts only if 340 < x < 740 and y > 1720.
		return x > (displayWidth - FloatWindowDeleteView.widthOfDeleteView) / 2
				&& x < displayWidth / 2 + FloatWindowDeleteView.widthOfDeleteView / 2
				&& y > displayHeight - FloatWindowDeleteView.heightOfDeleteView;
	}

	/**
	 * 判断用户是否已经登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		return mIsLogin;
	}

	/**
	 * 返回更新标记
	 * 
	 * @return
	 */
	public boolean isUpdate() {
		return mIsUpdate;
	}

	/**
	 * 判断用户是游客登录还是非游客登录
	 * 
	 * @return
	 */
	public boolean isVistor() {
		return mIsVistor;
	}
	
	public void removeFloatView(Context context) {
		this.dismiss();
	}

	public void setLogin(boolean mIsLogin) {
		this.mIsLogin = mIsLogin;
	}

	public void setUpdate(boolean mIsUpdate) {
		this.mIsUpdate = mIsUpdate;
	}

	public void setVistor(boolean mIsVistor) {
		this.mIsVistor = mIsVistor;
	}

	public void show() {
		// The 100 ms delay lets several calls made close together collapse into one run, as
		// described at mRun.
		mHandler.postDelayed(mRun,100);
	}
	
	public void showFloat(){
		mHandler.post(new ShowTask());
	}
	
	private class ShowTask implements Runnable{

		@Override
		public void run() {
			// The list is rebuilt on every run, and the user-center entry is always its first
			// item.
			itemList.clear();
			itemList.add(
					new FloatItem(context.getString(ResourceUtil.getStringId(context, "float_button_user_center")), Color.BLACK, 0xff333333,
							BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "float_menu_user_center")),
							String.valueOf(0)));
			PropertiesBean propertiesBean = SDKGamesManager.getInstance().getPropertiesBean();
			// With no properties the task returns before building or showing the menu, so the list
			// holds only the first item.
			if(propertiesBean==null){
				return;
			}
			// The second item is the forum entry when the sub-channel equals the Tap channel, and
			// the customer-service entry otherwise.
			if(propertiesBean.getSubChannel().equals(propertiesBean.getTapChannel())){
				itemList.add(
						new FloatItem(context.getString(ResourceUtil.getStringId(context, "float_button_forum")), Color.BLACK, 0xff333333,
								BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "float_menu_forum")),
								String.valueOf(0)));
			}else{
				itemList.add(
						new FloatItem(context.getString(ResourceUtil.getStringId(context, "float_button_service")), Color.BLACK, 0xff333333,
								BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "float_menu_custom_service")),
								String.valueOf(0)));
			}
			// The menu is built once with this list and this click listener; later runs only call
			// show().
			if (mFloatMenu == null) {
				mFloatMenu = new FloatLogoMenu.Builder().withActivity((Activity) context).logo(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "yw_game_logo")))
						.drawCicleMenuBg(true).backMenuColor(0xffe4e3e1).setBgDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, "yw_game_float_menu_bg")))
						.setFloatItems(itemList).defaultLocation(0).drawRedPointNum(false)
						.showWithListener(new FloatMenuView.OnMenuClickListener() {
							@Override
							public void onItemClick(int position, String tag) {
								// Positions follow the order of the items: 0 is the user center,
								// and 1 is the forum or customer-service entry.
								switch (position) {
									case 0:
										PropertiesBean propertiesBean = SDKGamesManager.getInstance().getPropertiesBean();
										UserInfoBean userInfoBean = SDKGamesManager.getInstance().getUserManager().getUserBean();
										if(propertiesBean==null || userInfoBean==null){
											return;
										}
										// This gives a tag such as "en-US" from the default
										// locale.
										String language = Locale.getDefault().getLanguage() + '-' + Locale.getDefault().getCountry();
										// Builds a form-style string; userName goes through
										// Uri.encode, and the other values are appended as
										// returned.
										String postData = "userId=" + userInfoBean.getUserId() + "&userName=" + Uri.encode(userInfoBean.getUserName())+ "&appId=" + propertiesBean.getAppId() + "&appKey=" + propertiesBean.getAppKey() +
												"&advChannel=" + propertiesBean.getAdvChannel() + "&deviceNo=" + DeviceUtil.getDeviceId((Activity)context) + "&fbUserType=0&source=1"+"&language="+language+"&isOverseas=1";
										Bundle bundle = new Bundle();
										// The page path is appended directly to the configured
										// base URL, so that URL must already end with its
										// separator.
										bundle.putString("url", SDKGamesManager.getInstance().getPropertiesBean().getUrl() + "center/index");
										bundle.putString("postdata",postData);
										DialogManager.getInstance().WebViewDialog((Activity) context, bundle);
										break;
									case 1:
										// The channel test is repeated at click time, so the
										// action follows the properties current when the item is
										// clicked.
										if(SDKGamesManager.getInstance().getPropertiesBean()!=null&&SDKGamesManager.getInstance().getPropertiesBean().getSubChannel().equals(SDKGamesManager.getInstance().getPropertiesBean().getTapChannel())){
											Log.e(ToolBarManager.TAG,"tapid: "+ SDKGamesManager.getInstance().getPropertiesBean().getTapAppId()
													+ "  orientation: " + SDKGamesManager.getInstance().getPropertiesBean().getOrientation());
											TapTapSdk.Config config = new TapTapSdk.Config();
											config.appid = SDKGamesManager.getInstance().getPropertiesBean().getTapAppId();
											// Integer.valueOf parses the orientation string and
											// throws NumberFormatException if it is not numeric.
											config.orientation = Integer.valueOf(SDKGamesManager.getInstance().getPropertiesBean().getOrientation());
											config.uri = null;
											config.locale = Locale.CHINA;
											config.site = "cn";
											TapTapSdk.openTapTapForum((Activity) context,config);
										}else{
											UserCenterManager.getInstance().showCustomerDialog(context);
										}
										break;
								}
	
							}
	
							@Override
							public void dismiss() {
							}
						});
			} else {
				// Later runs reuse the existing menu and only show it again.
				mFloatMenu.show();
			}
		}
	}
	


}
