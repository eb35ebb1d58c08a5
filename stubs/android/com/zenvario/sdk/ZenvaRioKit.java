package com.zenvario.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.zenvario.sdk.service.UserService;
import com.zenvario.sdk.view.TimeLimitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the ZenvaRio anti-addiction kit (an outside SDK no registry serves). All state is
 * static and in memory. User types are those of UserService; a change of type is reported as 1500.
 * Pay checks answer 1020 (allowed) or 1025 (refused) through the callback. Play time counts per
 * calendar day from login or onResume to onStop (SystemClock.elapsedRealtime); with
 * useSdkOnlineTimeLimit, a player whose time for the day is used up at login or onResume gets the
 * kit's TimeLimitDialog, reported as 2000 when it shows and 2500 when it is closed.
 */
public class ZenvaRioKit
{
    public interface ZenvaRioCallback
    {
        void onZenvaRioResult(int code, String message);
    }

    /** Time limits in seconds, monthly pay limits in fen. */
    public static class CommonConfig
    {
        int gusterTime;
        int childCommonTime;
        int youngMonthPayLimit;
        int teenMonthPayLimit;
        String dialogBackground;

        public CommonConfig gusterTime(int seconds) { gusterTime = seconds; return this; }
        public CommonConfig childCommonTime(int seconds) { childCommonTime = seconds; return this; }
        public CommonConfig youngMonthPayLimit(int fen) { youngMonthPayLimit = fen; return this; }
        public CommonConfig teenMonthPayLimit(int fen) { teenMonthPayLimit = fen; return this; }
        public CommonConfig dialogBackground(String color) { dialogBackground = color; return this; }
    }

    public static class FunctionConfig
    {
        boolean showSwitchAccountButton;
        boolean useSdkOnlineTimeLimit;
        boolean useSdkRealName;

        public FunctionConfig showSwitchAccountButton(boolean b) { showSwitchAccountButton = b; return this; }
        public FunctionConfig useSdkOnlineTimeLimit(boolean b) { useSdkOnlineTimeLimit = b; return this; }
        public FunctionConfig useSdkRealName(boolean b) { useSdkRealName = b; return this; }
    }

    private static final CommonConfig commonConfig = new CommonConfig();
    private static final FunctionConfig functionConfig = new FunctionConfig();
    private static Activity activity;
    private static ZenvaRioCallback callback;
    private static String userId;
    private static int userType;
    /** Fen paid, by userId + month. */
    private static final Map<String, Integer> paid = new HashMap<String, Integer>();
    /** Seconds played, by userId + day. */
    private static final Map<String, Long> played = new HashMap<String, Long>();
    /** elapsedRealtime when the running session started, -1 when stopped. */
    private static long sessionStart = -1;
    private static TimeLimitDialog timeLimitDialog;

    public static CommonConfig getCommonConfig()
    {
        return commonConfig;
    }

    public static FunctionConfig getFunctionConfig()
    {
        return functionConfig;
    }

    public static void init(Activity hostActivity, ZenvaRioCallback zenvaRioCallback)
    {
        activity = hostActivity;
        callback = zenvaRioCallback;
    }

    /** Closes the previous player's time window, then checks the new player's time. */
    public static void login(String id, int type)
    {
        onStop();
        if (timeLimitDialog != null)
        {
            timeLimitDialog.dismiss();
        }
        userId = id;
        userType = type;
        sessionStart = SystemClock.elapsedRealtime();
        checkOnlineTime();
    }

    public static void updateUserType(int type)
    {
        if (type != userType)
        {
            userType = type;
            result(1500, "用户类型变更");
        }
    }

    public static void checkPayLimit(int fen)
    {
        int limit = userType == UserService.TYPE_YOUNG ? commonConfig.youngMonthPayLimit
                : userType == UserService.TYPE_TEEN ? commonConfig.teenMonthPayLimit : 0;
        if (userType == UserService.TYPE_ADULT || getMonthPaid() + fen <= limit)
        {
            result(1020, "可以支付");
        }
        else
        {
            result(1025, limit == 0 ? "未实名或未满8周岁的用户不能充值" : "本月充值已达上限");
        }
    }

    public static void paySuccess(int fen)
    {
        paid.put(monthKey(), getMonthPaid() + fen);
    }

    public static void onResume()
    {
        if (userId == null)
        {
            return;
        }
        if (sessionStart < 0)
        {
            sessionStart = SystemClock.elapsedRealtime();
        }
        checkOnlineTime();
    }

    public static void onStop()
    {
        if (userId != null && sessionStart >= 0)
        {
            played.put(dayKey(), getPlayedSeconds());
        }
        sessionStart = -1;
    }

    /** Fen the logged-in user paid this month. */
    private static int getMonthPaid()
    {
        Integer fen = paid.get(monthKey());
        return fen == null ? 0 : fen;
    }

    /** Seconds the logged-in user played today, the running session included. */
    private static long getPlayedSeconds()
    {
        Long s = played.get(dayKey());
        long running = sessionStart < 0 ? 0 : (SystemClock.elapsedRealtime() - sessionStart) / 1000;
        return (s == null ? 0 : s) + running;
    }

    /** Shows the time window once the day's time for the player's type is used up. */
    private static void checkOnlineTime()
    {
        int limit = userType == UserService.TYPE_UNVERIFIED ? commonConfig.gusterTime
                : userType == UserService.TYPE_ADULT ? 0 : commonConfig.childCommonTime;
        if (!functionConfig.useSdkOnlineTimeLimit || limit <= 0 || getPlayedSeconds() < limit
                || timeLimitDialog != null && timeLimitDialog.isShowing())
        {
            return;
        }
        timeLimitDialog = new TimeLimitDialog(activity, commonConfig.dialogBackground,
                functionConfig.showSwitchAccountButton);
        timeLimitDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                result(2500, "防沉迷窗口关闭");
            }
        });
        timeLimitDialog.show();
        result(2000, "今日游戏时间已用完");
    }

    private static String monthKey()
    {
        return userId + "@" + new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private static String dayKey()
    {
        return userId + "@" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static void result(int code, String message)
    {
        if (callback != null)
        {
            callback.onZenvaRioResult(code, message);
        }
    }
}
