/*
 * Sends the same status and real-name requests as AntiAdditionManager and parses their replies on
 * a main-looper Handler, but splits kit setup from login. A status reply with code 200 or 1 sets
 * isAntiAdiction and, when it carries data, logs the user straight into ZenvaRioKit through login.
 * verifyInit, which configures and initialises the kit, is public and takes its activity from the
 * caller. registLogin logs in and stores real-name data from caller values without any request.
 * payLimitState and the kit callback share payNum and antiPayCallBack.
 */
package com.zenvario.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenvario.sdk.ZenvaRioCore;
import com.zenvario.sdk.ZenvaRioKit;
import com.zenvario.sdk.service.UserService;
import com.zenvario.sdk.view.RemindDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager implements HttpConnectionUtil.HttpConnectionCallback
{
    public static final String TAG = AuthManager.class.getName();
    public static final int FUNC_CODE_CHECK_VERIFY_STATUS = 0;
    public static final int FUNC_CODE_ANTI_ADDICTION = 1;
    /**
     * Shared instance created lazily by getInstance; the public constructor still permits separate
     * instances.
     */
    private static AuthManager authManager;
    /**
     * Endpoint paths are appended directly, so a zenvario.url value needs a trailing slash.
     */
    private static String url = System.getProperty("zenvario.url", "https://sdk.zenvario.example/service/");
    private String userId;
    private Activity context;
    /**
     * Records which request was sent last. It is -1 until the first call.
     */
    private int operator = -1;
    private String name;
    private String identify;
    private int payNum = 0;
    /**
     * Set true by any status reply with code 200 or 1, even one without data, and false by any
     * other code; read by payLimitState.
     */
    private boolean isAntiAdiction;
    /**
     * From the status reply, or 0 after code 1; the default 0 is used if login runs before any
     * reply.
     */
    private int age;
    private int time;
    /**
     * Holds the latest payLimitState callback; kit results 1020 and 1025 go to whichever one is
     * stored at that moment.
     */
    private AntiPayCallBack antiPayCallBack;
    /**
     * Double-checked creation: the locked second test keeps two threads that both saw null from
     * each building an instance.
     */
    public static AuthManager getInstance()
    {
        if (authManager == null)
        {
            synchronized (AuthManager.class)
            {
                if (authManager == null)
                {
                    authManager = new AuthManager();
                }
            }
        }
        return authManager;
    }

    public AuthManager()
    {
        userId = "";
    }

    /**
     * Must run before zenvaRio, which sends the userId stored here. The activity kept here is
     * used for toasts.
     */
    public void checkVerifyStatus(Activity context, String userId, final String appKey)
    {
        operator = FUNC_CODE_CHECK_VERIFY_STATUS;
        this.context = context;
        this.userId = userId;
        StringBuffer sBuffer = new StringBuffer(url).append("user/zenvaRio");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("appKey", appKey);
        // The reply reaches onComplete on a worker thread, tagged FUNC_CODE_CHECK_VERIFY_STATUS.
        HttpConnectionUtil.asyncConnect(sBuffer.toString(), params,
                HttpConnectionUtil.HttpMethod.POST,
                FUNC_CODE_CHECK_VERIFY_STATUS, this);
    }

    /**
     * The name and identity are kept so that a successful reply can pass them to
     * ZenvaRioCore.resetUserInfo.
     */
    public void zenvaRio(String name, String identify)
    {
        operator = FUNC_CODE_ANTI_ADDICTION;
        this.name = name;
        this.identify = identify;
        StringBuffer sBuffer = new StringBuffer(url).append("user/realNameAuthentication");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", name);
        params.put("identityCard", identify);
        params.put("userId", userId);
        HttpConnectionUtil.asyncConnect(sBuffer.toString(), params,
                HttpConnectionUtil.HttpMethod.POST,
                FUNC_CODE_ANTI_ADDICTION, this);
    }

    /**
     * Stores both values before branching, since the kit answers later through the verifyInit
     * callback; with anti-addiction off, antiSuccess runs at once on the calling thread.
     */
    public void payLimitState(int payNum, AntiPayCallBack antiPayCallBack)
    {
        this.antiPayCallBack = antiPayCallBack;
        this.payNum = payNum;
        if (isAntiAdiction)
        {
            ZenvaRioKit.checkPayLimit(payNum);
        }
        else
        {
            antiPayCallBack.antiSuccess();
        }
    }

    /**
     * Runs on the asyncConnect worker thread; only a handler message is created here, so JSON
     * parsing and toasts happen on the main looper.
     */
    @Override
    public void onComplete(String content, Object custom)
    {
        // custom is a boxed Integer, and equals against the int constants compares by value; other
        // values are ignored.
        Log.d("ZenvaRio", content + "");
        // custom is the code of the request this reply answers.
        if (custom.equals(FUNC_CODE_CHECK_VERIFY_STATUS))
        {
            Message message = new Message();
            message.what = FUNC_CODE_CHECK_VERIFY_STATUS;
            message.obj = content;
            handler.sendMessage(message);
        }
        else if (custom.equals(FUNC_CODE_ANTI_ADDICTION))
        {
            Message message = new Message();
            message.what = FUNC_CODE_ANTI_ADDICTION;
            message.obj = content;
            handler.sendMessage(message);
        }
    }

    /**
     * Non-200 statuses and I/O errors end here and change no state.
     */
    @Override
    public void onFault()
    {

    }

    /**
     * Main-looper handler, so login, toasts and ZenvaRioCore writes run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case FUNC_CODE_CHECK_VERIFY_STATUS:
                    String contentStatus = (String) msg.obj;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(contentStatus);
                        int code = jsonObject.getInt("code");
                        // The flag is set before the data check: a bare code 200 body enables
                        // anti-addiction but skips login, while code 200 with age 17 and interval
                        // 60 stores both and logs in with age 17.
                        if (code == 200)
                        {
                            isAntiAdiction = true;
                            if (jsonObject.has("data"))
                            {
                                JSONObject data = jsonObject.getJSONObject("data");
                                age = data.getInt("age");
                                time = data.getInt("interval");
                                login();
                            }
                        }
                        else if (code == 1)
                        {
                            isAntiAdiction = true;
                            if (jsonObject.has("data"))
                            {
                                JSONObject data = jsonObject.getJSONObject("data");
                                time = data.getInt("interval");
                                age = 0;
                                login();
                            }
                        }
                        else
                        {
                            // Any code other than 200 or 1, for example 500, turns the flag off.
                            isAntiAdiction = false;
                        }

                    }
                    catch (JSONException e)
                    {
                        // A missing age or interval lands here with the flag already true and
                        // login skipped.
                        e.printStackTrace();
                    }
                    break;
                case FUNC_CODE_ANTI_ADDICTION:
                    String contentReal = (String) msg.obj;
                    try
                    {
                        JSONObject jsonObject = new JSONObject(contentReal);
                        // Success needs both the outer code "200" and the inner data code "0".
                        // Only then are the name and identity written to ZenvaRioCore.
                        if (jsonObject.getString("code").equals("200"))
                        {
                            // Throws when data is missing, so no toast is shown and the catch only
                            // logs.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.getString("code").equals("0"))
                            {
                                ZenvaRioCore.resetUserInfo(name, identify);
                                toast("实名认证成功");
                            }
                            else
                            {
                                toast("实名认证失败");
                            }
                        }
                        else
                        {
                            toast("实名认证失败");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * The only place this class configures and initialises ZenvaRioKit; the status handler does
     * not call it, so callers invoke it with their own activity.
     */
    public void verifyInit(Activity activity)
    {
        ZenvaRioKit.getCommonConfig().gusterTime(3600)
                .childCommonTime(5400)
                .youngMonthPayLimit(20000)
                .teenMonthPayLimit(15000)
                .dialogBackground("#ffffff");
        ZenvaRioKit.getFunctionConfig()
                .showSwitchAccountButton(false)
                .useSdkOnlineTimeLimit(true);
        ZenvaRioKit.getFunctionConfig().useSdkRealName(true)
                .useSdkOnlineTimeLimit(true);
        // The kit gets the caller's activity, but toasts from this callback use the one stored by
        // checkVerifyStatus.
        ZenvaRioKit.init(activity, new ZenvaRioKit.ZenvaRioCallback()
        {
            @Override
            public void onZenvaRioResult(int code, String message)
            {
                switch (code)
                {
                    case 1010:
                        toast("实名认证成功");
                        break;
                    case 1015:
                        toast("实名认证失败");
                        break;
                    case 1020:
                        // Reports the stored amount from the latest payLimitState before
                        // approving.
                        ZenvaRioKit.paySuccess(payNum);
                        antiPayCallBack.antiSuccess();
                        break;
                    case 1025:
                        antiPayCallBack.antiFail();
                        break;
                    case 1500:
                        toast("USER TYPE CHANGE");
                        break;
                    case 1060:
                        // Sets user type 1 and, for a PAY_LIMIT message, rechecks the stored
                        // amount.
                        ZenvaRioKit.updateUserType(1);
                        if (message.equals("PAY_LIMIT"))
                        {
                            ZenvaRioKit.checkPayLimit(payNum);
                        }
                        break;
                    case 2500:
                        Log.d("config","AAK WINDOW DISMISS");
                        break;
                    case 2000:
                        Log.d("config","AAK WINDOW SHOW");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs whatever isAntiAdiction holds, using the stored userId and age; before any reply or
     * checkVerifyStatus these are an empty string and 0.
     */
    public void login()
    {
        int userType = UserService.getUserTypeByAge(age);
        ZenvaRioKit.login(userId, userType);
    }

    /**
     * Logs in with the caller's values instead of the stored fields, then writes the real-name
     * data to ZenvaRioCore. None of the fields are updated.
     */
    public void registLogin(String userId,int age,String realname,String identity)
    {
        int userType = UserService.getUserTypeByAge(age);
        ZenvaRioKit.login(userId, userType);
        // Real-name data is stored here without a request, whereas zenvaRio stores it only after a
        // successful reply.
        ZenvaRioCore.resetUserInfo(realname, identity);
    }


    /**
     * Shows the dialog whatever isAntiAdiction holds, unlike payLimitState.
     */
    public void showRemind(Context context,AntiPayCallBack antiPayCallBack)
    {
        RemindDialog remindDialog = new RemindDialog(context,antiPayCallBack);
        remindDialog.show();
    }

    public boolean isAntiAdiction()
    {
        return isAntiAdiction;
    }

    /**
     * Replaced again by the next parsed status reply, since each branch of its code check assigns
     * the flag.
     */
    public void setAntiAdiction(boolean isAntiadiction)
    {
        this.isAntiAdiction = isAntiadiction;
    }

    public void onResume()
    {
        ZenvaRioKit.onResume();
    }

    public void onStop()
    {
        ZenvaRioKit.onStop();
    }

    void toast(String s)
    {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }
}
