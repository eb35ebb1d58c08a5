/*
 * A singleton facade between the game and the SDK. initSDK must run first, because it stores the
 * activity and builds the user, order, config, toolbar and permission managers that the other
 * methods reach through getInstance(). Entry points such as showLogin, autoLogin, bindZone,
 * startPay, switchAccount and logout register the game's listener on the SDKManager, then hand the
 * work to DialogManager, UserManager, OrderManager or AuthManager. A main-looper Handler turns
 * posted messages into UI work: anti-addiction init and remind prompts, a version check that
 * points the player to TapTap, and order replies that open PayWebActivity. The state shared among
 * these is the stored activity, which startPay can replace, and the pay parameters that the order
 * reply fills in.
 */
package com.landeza.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvario.sdk.manager.AntiPayCallBack;
import com.zenvario.sdk.manager.AuthManager;
import com.landeza.sdk.account.DialogManager;
import com.landeza.sdk.account.PayWebActivity;
import com.landeza.sdk.api.ConfigManager;
import com.landeza.sdk.api.OrderManager;
import com.landeza.sdk.api.UserManager;
import com.landeza.sdk.api.analysis.DataAnalysis;
import com.landeza.sdk.bean.PropertiesBean;
import com.landeza.sdk.bean.User;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.bean.param.PayParamBean;
import com.landeza.sdk.callbacK.ZenvaRioCallback;
import com.landeza.sdk.callbacK.GameBindZoneCallBack;
import com.landeza.sdk.callbacK.IDispatcherCallback;
import com.landeza.sdk.callbacK.InitCallBack;
import com.landeza.sdk.callbacK.LoginCallBack;
import com.landeza.sdk.callbacK.LogoutCallBack;
import com.landeza.sdk.callbacK.PayCallBack;
import com.landeza.sdk.callbacK.SwitchCallback;
import com.landeza.sdk.toolbar.LoginSuccessView;
import com.landeza.sdk.toolbar.ToolBarManager;
import com.landeza.sdk.utils.Cache;
import com.landeza.sdk.utils.ChannelUtil;
import com.landeza.sdk.utils.DateUtil;
import com.landeza.sdk.utils.ReadProperties;
import com.landeza.sdk.utils.db.DBHelper;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.permission.PermissionManager;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.LogUtil;
import com.landeza.sdk.utils.string.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKGamesManager {

    /**
     * Message codes that mHandler handles; verifyInit posts 1010 and showRemind posts 1011.
     */
    private static final int anti_initCode = 1010;
    private static final int anti_remindCode = 1011;
    /**
     * onActivityResult forwards results to the login dialog only when the request code is not this
     * value.
     */
    private static int google_reqCode = 10001;

    /**
     * Set by initSDK and replaced by each startPay; dialogs, toasts, intents and the handler's
     * prompts all use whichever activity was stored last.
     */
    private Activity context;
    /**
     * Pay request from the latest startPay; the order reply in case 46 writes transactionId and
     * channelProduct into this same object.
     */
    private PayParamBean payParamBean;
    private PayCallBack payCallBack;
    /**
     * Set by showRemind and called from the remind prompt's success branch, so it must be set
     * before message 1011 arrives.
     */
    private ZenvaRioCallback antiCallBack;
    private String isAbroad;

    /**
     * Created lazily by getInstance and shared by every static-style call to getInstance() in this
     * class.
     */
    private static SDKGamesManager bfGamesInstance;
    private ConfigManager configManager;
    private DBHelper dbHelper;
    private LoginSuccessView loginSuccessView;
    private OrderManager orderManager;
    private UserManager userManager;
    private ToolBarManager gameBarManager;
    private PermissionManager permissionManager;

    private SDKManager sdkManager;


    /**
     * Set to true by switchAccount and to false by logout, in each case before online time is
     * reported.
     */
    private boolean isSwitchAccount;


    public static final String TAG = SDKGamesManager.class.getName();


    public DataAnalysis dataAnalysis;

    private String[] thirdArr;
    /**
     * Loaded in initSDK; the version check reads the TapTap app id from it.
     */
    private PropertiesBean propertiesBean;
    /**
     * Captured by startPay so the anti-pay success callback can later read the user id.
     */
    private UserInfoBean userInfoBean;
    private PayParamBean paramBean;

    /**
     * Bound to the main looper, so each case runs on the UI thread, where dialogs, toasts and
     * startActivity are allowed, even when a message is posted from another thread through
     * getmHandler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, msg.toString());
            super.handleMessage(msg);

            switch (msg.what) {
                case anti_initCode:
                    AuthManager.getInstance().verifyInit(context);
                    break;

                case anti_remindCode:
                    // The failure branch does nothing, so the game's listener hears only about
                    // success.
                    AuthManager.getInstance().showRemind(context, new AntiPayCallBack() {
                        @Override
                        public void antiSuccess() {
                            antiCallBack.onclose();
                        }

                        @Override
                        public void antiFail() {
                        }
                    });
                    break;

                case 48:

                    // msg.obj must be a JSON string; only code 200 with a data.version field can
                    // lead to a prompt.
                    String result_version = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(result_version);
                        int code = json.getInt("code");
                        if (code == 200) {
                            JSONObject json_data = json.getJSONObject("data");
                            if (json_data.has("version")) {
                                // An empty version string, or the literal text "null", ends
                                // handling before parseInt is reached.
                                if (json_data.getString("version").equals("")) {
                                    return;
                                }else if(json_data.getString("version").equals("null")){
                                    return;
                                }
                                // Prompts only when the server version is a larger integer, e.g.
                                // installed version 5 and server "7" prompts, while "5" does not;
                                // parseInt needs a plain integer string.
                                if (ChannelUtil.getVersionCode(context) < Integer.parseInt(json_data.getString("version"))) {
                                    // With the TapTap app installed, its deep link opens the app's
                                    // page; otherwise the web page is shown in a WebView dialog.
                                    if (hasTapTap(context)) {
                                        String url = "taptap://taptap.com/app?app_id=" + propertiesBean.getTapAppId() + "&source=outer|update";
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(url);
                                        intent.setData(content_url);
                                        context.startActivity(intent);
                                    } else {
                                        String url = "https://www.taptap.com/app/" + propertiesBean.getTapAppId();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", url);
                                        DialogManager.getInstance().WebViewDialog(context, bundle);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 46:
                    // Reply to order creation; payParamBean must already be set by startPay,
                    // because the ids are written into it.
                    String result = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        if (code == 200) {
                            JSONObject json_data = json.getJSONObject("data");
                            if (json_data.has("transactionId")) {
                                payParamBean.setTransactionId(json_data.getString("transactionId"));
                            }
                            if (json_data.has("channelProduct")) {
                                payParamBean.setChannelProduct(json_data.getString("channelProduct"));
                            }
                            // A 200 reply without a url shows the order-id error toast, and a
                            // non-200 reply shows the creation-failed toast; only a url opens
                            // PayWebActivity.
                            if (json_data.has("url")) {
                                // Reads the same data object as json_data, just looked up a second
                                // time.
                                String url = json.getJSONObject("data").getString("url");
                                Intent intent = new Intent(context, PayWebActivity.class);
                                intent.putExtra("url", url);
                                context.startActivity(intent);

                            } else {
                                Toast.makeText(context, context.getResources()
                                        .getString(ResourceUtil.getStringId(context, "gameorderid_is_error")), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getResources()
                                    .getString(ResourceUtil.getStringId(context, "create_gameorderid_fail")), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A reply that doesn't parse shows the creation-failed toast too.
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources()
                                .getString(ResourceUtil.getStringId(context, "create_gameorderid_fail")), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * One listener for the whole process: addSDKListener replaces it, while removeSDKListener and
     * destroySDK clear it to null.
     */
    public static IDispatcherCallback sdkCallbacks;


    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * building an instance.
     */
    public static SDKGamesManager getInstance() {

        if (null == bfGamesInstance) {
            synchronized (SDKGamesManager.class) {
                if (null == bfGamesInstance) {
                    bfGamesInstance = new SDKGamesManager();
                }
            }
        }
        return bfGamesInstance;
    }

    /**
     * Everything after this depends on it, because sdkManager, userManager and the other managers
     * stay null until it runs. A fresh SDKManager is created, so listeners registered on the
     * previous one are dropped. The database helper is not created here; initDBHelper does that.
     * Returns this so calls can be chained.
     */
    public SDKGamesManager initSDK(Activity activity, String appkey, String localKey, InitCallBack callBack) {
        this.context = activity;
        sdkManager = new SDKManager();
        sdkManager.setInitCallBack(callBack);

        dataAnalysis = new DataAnalysis(activity);
        propertiesBean = ReadProperties.load(activity, appkey, localKey);
        loginSuccessView = new LoginSuccessView(activity);
        gameBarManager = new ToolBarManager(activity);
        userManager = new UserManager(activity);
        orderManager = new OrderManager(activity);
        configManager = new ConfigManager(activity);
        permissionManager = new PermissionManager(activity);

        return this;
    }

    /**
     * Copies only user id, third-party id and token into a new User; null while no player is
     * logged in.
     */
    public User getUserInfo() {
        UserInfoBean userInfoBean = userManager.getUserBean();
        if (userInfoBean == null) {
            return null;
        }
        User user = new User();
        user.setUserId(userInfoBean.getUserId());
        user.setThirdPartyId(userInfoBean.getThirdPartyId());
        user.setToken(userInfoBean.getToken());
        return user;
    }


    public void showRemind(Activity activity, ZenvaRioCallback antiCallBack) {
        this.antiCallBack = antiCallBack;
        // Posted 100 ms later; the handler shows the prompt on the stored context, not on the
        // activity passed here.
        mHandler.sendEmptyMessageDelayed(anti_remindCode, 100);
    }


    /**
     * 显示登录
     */
    public void showLogin(LoginCallBack callBack) {
        sdkManager.setLoginCallBack(callBack);
        // The listener is stored before the dialog opens, so the dialog's outcome can be routed to
        // it.
        DialogManager.getInstance().loginByPhone(context);

    }

    /**
     * 自动登陆
     */
    public void autoLogin(LoginCallBack callBack) {
        // Picks the last entry in the map's iteration order: the iterator starts at size() and
        // steps back once, then breaks. For entries a then b, b is used, and its stored value is
        // RSA-decoded into the password. If the map is null or empty, or either value ends up
        // empty, it falls back to the manual phone login.
        Map<String, String> userList = SharedPreferUtil.getUserList(context);
        String username = "";
        String password = "";
        if (userList != null) {
            if (userList.size() > 0) {
                List<Map.Entry<String, String>> mapList = new ArrayList<>(userList.entrySet());
                ListIterator<Map.Entry<String, String>> iterator = mapList.listIterator(userList.size());
                while (iterator.hasPrevious()) {
                    Map.Entry<String, String> entry = iterator.previous();
                    username = entry.getKey();
                    password = RSAUtils.rsaDecode(entry.getValue());
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showLogin(callBack);
        } else {
            sdkManager.setLoginCallBack(callBack);
            Bundle bundle = new Bundle();
            bundle.putString("password", password);
            bundle.putString("userName", username);
            DialogManager.getInstance().autoLoginDialog(context, bundle);
        }

    }

    /**
     * 注销账号
     */
    public void switchAccount(SwitchCallback switchCallback) {
        // Marks the flow as a switch; calculateOnlineTime then sends the logout request with the
        // session length.
        getInstance().setSwitchAccount(true);
        sdkManager.setSwitchCallback(switchCallback);
        calculateOnlineTime();
    }

    /**
     * 绑定区服
     */
    public void bindZone(GameBindZoneCallBack callBack, String server_id, String role_id, String role_name) {
        // Shares the bind slot with submitGameUserInfo, so whichever of the two was called last
        // owns the listener.
        sdkManager.setBindZoneCallBack(callBack);
        SDKGamesManager.getInstance().getUserManager().bindZone(server_id, role_id, role_name);

    }

    /**
     * 提交游戏用户信息
     */
    public void submitGameUserInfo(GameBindZoneCallBack callBack, String server_id, String role_id, String role_name, String role_level, String vip_level, String balance, String party_name, String server_name, int role_ctime) {
        // Stores the listener in the same slot as bindZone, then passes every role field unchanged
        // to UserManager.
        sdkManager.setBindZoneCallBack(callBack);
        SDKGamesManager.getInstance().getUserManager().submitGameUserInfo(server_id, role_id, role_name, role_level, vip_level, balance, party_name, server_name, role_ctime);
    }


    /**
     * 发起支付
     */
    public void startPay(Activity activity, PayParamBean payParamBean, PayCallBack payCallBack) {
        // Replaces the stored activity, so later toasts and PayWebActivity open on this one. With
        // no logged-in user nothing further happens and the pay listener is never called.
        context = activity;
        this.payParamBean = payParamBean;
        this.payCallBack = payCallBack;
        sdkManager.setPayCallBack(payCallBack);
        userInfoBean = SDKGamesManager.getInstance().getUserManager().getUserBean();
        if (userInfoBean != null) {
            // Scales the money string by 100 and rounds to the nearest fen: "6.5" becomes 650,
            // "19.99" 1999. A string that doesn't parse throws NumberFormatException.
            Double payMoney = Double.parseDouble(this.payParamBean.getMoney()) * 100;
            // The limit check decides whether an order is created. The success branch reads
            // payParamBean at callback time, so a newer startPay made before the check returns
            // would send the newer parameters.
            AuthManager.getInstance().payLimitState((int) Math.round(payMoney), new AntiPayCallBack() {
                @Override
                public void antiSuccess() {
                    SDKGamesManager.getInstance().getOrderManager().creatPayByOrder(userInfoBean.getUserId(), SDKGamesManager.this.payParamBean);
                }

                @Override
                public void antiFail() {

                }
            });
        }
    }


    /**
     * The game must forward its activity results here; results with google_reqCode stop here, and
     * all others reach the login dialog only while it exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode:"+requestCode+" resultCode:"+resultCode);
        if (requestCode != google_reqCode) {
            if (DialogManager.getInstance().loginDialog != null) {
                DialogManager.getInstance().loginDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void showFloat() {
        // The null check makes a call before initSDK a no-op.
        if (gameBarManager != null) {
            gameBarManager.show();
        }
    }

    public void dismissFloat() {
        if (gameBarManager != null) {
            gameBarManager.dismiss();
        }
    }

    /**
     * 退出
     */
    public void logout(LogoutCallBack logoutCallBack) {
        // Marks the flow as a plain logout, unlike switchAccount; both then report online time the
        // same way.
        getInstance().setSwitchAccount(false);
        sdkManager.setLogoutCallBack(logoutCallBack);
        this.calculateOnlineTime();

    }


    public void calculateOnlineTime() {
        // A missing loginDate defaults to 0 before DateUtil computes the elapsed time.
        Cache cache = Cache.getInstance(context);
        Long login_time = cache.get("loginDate", 0L);
        int last_time = DateUtil.calLastedTime(login_time);
        UserInfoBean userInfo = SDKGamesManager.getInstance().getUserManager().getUserBean();
        // With no logged-in user, nothing is sent.
        if (userInfo != null) {
            SDKGamesManager.getInstance().getUserManager().logOut(userInfo.getUserId(), String.valueOf(last_time), userInfo.getAccountType(), userInfo.getThirdPartyId(), userInfo.getUserType(), 0);
        }

    }

    private boolean isPkgInstalled(Activity context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which leaves packageInfo null and
            // gives false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void launchAppDetail(Context context, String appPkg) {
        try {
            // A null appPkg throws here, and the catch below absorbs it, as it does a failed
            // activity start.
            if (appPkg.equals("")) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Targets the Play Store package; FLAG_ACTIVITY_NEW_TASK lets a non-activity context
            // start it.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否有taptap应用
    private boolean hasTapTap(Activity context) {
        // Tests whether the com.taptap package is present; the version check uses it to choose
        // between the deep link and the web page.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo("com.taptap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public void destroySDK() {
        // Clears the listener and user first. dbHelper must already exist through initDBHelper or
        // setDbHelper, or the last call throws.
        removeSDKListener();
        userManager.setUserBean(null);
        getInstance().getLoginSuccessView().removeView();
        dbHelper.setDataBaseNULL();
    }


    /**
     * 注册回调监听
     */
    public static void addSDKListener(IDispatcherCallback cp) {
        // Only one listener is held; a second call replaces the first.
        sdkCallbacks = cp;
    }

    /**
     * 移除回调
     */
    public static void removeSDKListener() {
        sdkCallbacks = null;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataAnalysis getDataAnalysis() {
        return dataAnalysis;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public ToolBarManager getGameBarManager() {
        return gameBarManager;
    }

    public String getIsAbroad() {
        return isAbroad;
    }

    public LoginSuccessView getLoginSuccessView() {
        return loginSuccessView;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    public PayParamBean getParamBean() {
        return paramBean;
    }

    public PropertiesBean getPropertiesBean() {
        return propertiesBean;
    }

    public SDKManager getSdkManager() {
        return sdkManager;
    }

    public String[] getThirdArr() {
        return thirdArr;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void initDBHelper() {
        // Uses the stored context, so it must run after initSDK.
        this.dbHelper = new DBHelper(context);
    }

    public boolean isSwitchAccount() {
        return isSwitchAccount;
    }

    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setDataAnalysis(DataAnalysis dataAnalysis) {
        this.dataAnalysis = dataAnalysis;
    }

    public void setDbHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void setGameBarManager(ToolBarManager gameBarManager) {
        this.gameBarManager = gameBarManager;
    }

    public void setIsAbroad(String isAbroad) {
        this.isAbroad = isAbroad;
    }

    public void setLoginSuccessView(LoginSuccessView loginSuccessView) {
        this.loginSuccessView = loginSuccessView;
    }

    public void setOrderManager(OrderManager orderManager) {
        this.orderManager = orderManager;
    }

    public void setParamBean(PayParamBean paramBean) {
        this.paramBean = paramBean;
    }

    public void setPropertiesBean(PropertiesBean propertiesBean) {
        this.propertiesBean = propertiesBean;
    }

    public void setSdkManager(SDKManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    public void setSwitchAccount(boolean switchAccount) {
        isSwitchAccount = switchAccount;
    }

    public void setThirdArr(String[] thirdArr) {
        this.thirdArr = thirdArr;
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void setmHandler(Handler mHandler) {
        // Later verifyInit and showRemind calls post to the replacement handler.
        this.mHandler = mHandler;
    }

    public void verifyInit() {
        // Zero delay still routes verifyInit through the main looper rather than running it on the
        // caller's thread.
        mHandler.sendEmptyMessageDelayed(anti_initCode, 0);
    }
}
