/*
 * checkVerifyStatus and zenvaRio post form requests through HttpConnectionUtil on a worker thread,
 * and onComplete forwards each reply body to a main-looper Handler that parses the JSON. A status
 * reply with code 200 or 1 that carries data sets isAntiAdiction and age, then calls verifyInit,
 * which configures ZenvaRioKit and registers its result callback. That callback later reads payNum
 * and antiPayCallBack, which payLimitState stores, to report payment checks. login and showRemind
 * act only once such a reply has turned isAntiAdiction on.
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

/**
 * Process-wide manager. It asks the backend whether anti-addiction applies to a user and submits
 * real-name data. It also routes ZenvaRioKit results to toasts and to the pending
 * AntiPayCallBack. All request state is held in fields, so each new call overwrites the data of
 * the previous one.
 */
public class AntiAdditionManager implements HttpConnectionUtil.HttpConnectionCallback
{
    public static final String TAG = AntiAdditionManager.class.getName();
    public static final int FUNC_CODE_CHECK_VERIFY_STATUS = 0;
    public static final int FUNC_CODE_ANTI_ADDICTION = 1;
    /**
     * Shared instance created lazily by getInstance; the constructor is public, so other instances
     * with separate state can still be made.
     */
    private static AntiAdditionManager antiAdditionManager;
    /**
     * Read once from the zenvario.url system property when the class loads; endpoint paths are
     * appended with no separator, so the value has to end with a slash.
     */
    private static String url = System.getProperty("zenvario.url", "https://sdk.zenvario.example/service/");
    private String userId;
    /**
     * Set by checkVerifyStatus and used both as the toast context and as the activity passed to
     * ZenvaRioKit.init.
     */
    private Activity context;
    /**
     * Records which request was sent last. It is -1 until the first call.
     */
    private int operator = -1;
    private String name;
    private String identify;
    /**
     * Amount from the latest payLimitState call; the kit callback reads it when reporting a
     * payment or rechecking the limit.
     */
    private int payNum = 0;
    /**
     * False until a status reply with code 200 or 1 and a data object arrives; while false,
     * payLimitState approves at once.
     */
    private boolean isAntiAdiction;
    /**
     * Taken from the status reply, or 0 after a code 1 reply; login turns it into a user type
     * through UserService.
     */
    private int age;
    private int time;
    /**
     * Replaced by each payLimitState call, so only the latest caller hears the result of a kit
     * payment check.
     */
    private AntiPayCallBack antiPayCallBack;
    /**
     * The outer null test skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static AntiAdditionManager getInstance()
    {
        if (antiAdditionManager == null)
        {
            synchronized (AntiAdditionManager.class)
            {
                if (antiAdditionManager == null)
                {
                    antiAdditionManager = new AntiAdditionManager();
                }
            }
        }
        return antiAdditionManager;
    }

    public AntiAdditionManager()
    {
        userId = "";
    }

    /**
     * Must run before zenvaRio, which sends the userId stored here. The activity kept here is
     * later used for toasts and for ZenvaRioKit.init.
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
        // Runs on a new thread; the reply comes back through onComplete carrying
        // FUNC_CODE_CHECK_VERIFY_STATUS as its custom value.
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
     * Stores the amount and callback before branching because, with anti-addiction on, the answer
     * arrives later through the verifyInit callback (codes 1020 and 1025), which reads these
     * fields. With it off, antiSuccess runs at once on the calling thread.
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
     * Called on the worker thread started by asyncConnect, so it only forwards the body to the
     * main-looper handler, where parsing, toasts and kit calls happen.
     */
    @Override
    public void onComplete(String content, Object custom)
    {
        // The checks below compare custom, a boxed Integer, with the int constants by value, so 0
        // and 1 match and any other value drops the reply.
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
     * Non-200 statuses and I/O errors end here, so neither flow gets a reply and all fields keep
     * their values.
     */
    @Override
    public void onFault()
    {

    }

    /**
     * Bound to the main looper so that the work done for each reply runs on the UI thread,
     * whichever thread sent the message.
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
                        // Trace: code 200 with data holding age 17 and interval 60 sets
                        // isAntiAdiction true, age 17 and time 60, then calls verifyInit; code 1
                        // with interval 60 does the same with age 0; code 500 sets the flag false.
                        JSONObject jsonObject = new JSONObject(contentStatus);
                        int code = jsonObject.getInt("code");
                        // Both 200 and 1 enable the kit, but only 200 supplies an age; code 1
                        // forces age to 0. Without a data object, verifyInit can't run, so the kit
                        // is not enabled.
                        if (code == 200)
                        {
                            if (jsonObject.has("data"))
                            {
                                isAntiAdiction = true;
                                JSONObject data = jsonObject.getJSONObject("data");
                                age = data.getInt("age");
                                time = data.getInt("interval");
                                verifyInit();
                            }
                        }
                        else if (code == 1)
                        {
                            if (jsonObject.has("data"))
                            {
                                isAntiAdiction = true;
                                JSONObject data = jsonObject.getJSONObject("data");
                                time = data.getInt("interval");
                                age = 0;
                                verifyInit();
                            }
                        }
                        else
                        {
                            isAntiAdiction = false;
                        }

                    }
                    catch (JSONException e)
                    {
                        // A malformed body or missing key lands here after earlier fields are set:
                        // code 200 with data lacking interval leaves isAntiAdiction true and age
                        // stored, but verifyInit never runs.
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
                            // A missing data object throws here, so neither toast is shown and the
                            // catch below only logs.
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
     * Applies common and function settings before init, then registers a callback that maps kit
     * result codes to toasts, payment callbacks and log lines. The status handler calls it for
     * each qualifying reply, so a repeated reply configures and initialises the kit again.
     */
    private void verifyInit()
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
        // The callback reads payNum and antiPayCallBack when it fires, not when it is registered.
        ZenvaRioKit.init(context, new ZenvaRioKit.ZenvaRioCallback()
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
                        // Reports the stored amount to the kit before approving, so the amount
                        // given to the latest payLimitState is the one recorded.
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
                        // Sets the user type to 1 and, when the message is PAY_LIMIT, reruns the
                        // limit check on the stored amount.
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
     * Logs in with the stored userId and the user type UserService derives from the stored age,
     * for example age 0 after a code 1 reply.
     */
    public void login()
    {
        if (isAntiAdiction)
        {
                ZenvaRioKit.login(userId, UserService.getUserTypeByAge(age));
        }
    }

    /**
     * Unlike payLimitState, when anti-addiction is off the callback is neither stored nor called.
     */
    public void showRemind(Context context,AntiPayCallBack antiPayCallBack)
    {
        if (isAntiAdiction)
        {
            RemindDialog remindDialog = new RemindDialog(context, antiPayCallBack);
            remindDialog.show();
        }
    }

    public boolean isAntiAdiction()
    {
        return isAntiAdiction;
    }

    /**
     * The next status reply with code 200 or 1 and data, or with any other code, replaces this
     * value again.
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
