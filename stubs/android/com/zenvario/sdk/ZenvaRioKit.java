package com.zenvario.sdk;

import android.app.Activity;
import android.os.SystemClock;

import com.zenvario.sdk.service.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the ZenvaRio anti-addiction kit (an outside SDK no registry serves). All state is
 * static and in memory. User types are those of UserService. Pay checks answer 1020 (allowed) or
 * 1025 (refused) through the callback; a player whose online time is used up gets 2000 on
 * onResume. Play time counts from login or onResume to onStop (SystemClock.elapsedRealtime).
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
    private static ZenvaRioCallback callback;
    private static String userId;
    private static int userType;
    /** Fen paid, by userId + month. */
    private static final Map<String, Integer> paid = new HashMap<String, Integer>();
    /** Seconds played, by userId. */
    private static final Map<String, Long> played = new HashMap<String, Long>();
    /** elapsedRealtime when the running session started, -1 when stopped. */
    private static long sessionStart = -1;

    public static CommonConfig getCommonConfig()
    {
        return commonConfig;
    }

    public static FunctionConfig getFunctionConfig()
    {
        return functionConfig;
    }

    public static void init(Activity activity, ZenvaRioCallback zenvaRioCallback)
    {
        callback = zenvaRioCallback;
    }

    public static void login(String id, int type)
    {
        onStop();
        userId = id;
        userType = type;
        sessionStart = SystemClock.elapsedRealtime();
    }

    public static void updateUserType(int type)
    {
        userType = type;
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
        int limit = userType == UserService.TYPE_UNVERIFIED ? commonConfig.gusterTime
                : userType == UserService.TYPE_ADULT ? 0 : commonConfig.childCommonTime;
        if (functionConfig.useSdkOnlineTimeLimit && limit > 0 && getPlayedSeconds() >= limit)
        {
            result(2000, "今日游戏时间已用完");
        }
    }

    public static void onStop()
    {
        if (userId != null && sessionStart >= 0)
        {
            played.put(userId, getPlayedSeconds());
        }
        sessionStart = -1;
    }

    public static String getUserId()
    {
        return userId;
    }

    public static int getUserType()
    {
        return userType;
    }

    /** Fen the logged-in user paid this month. */
    public static int getMonthPaid()
    {
        Integer fen = paid.get(monthKey());
        return fen == null ? 0 : fen;
    }

    /** Seconds the logged-in user played, the running session included. */
    public static long getPlayedSeconds()
    {
        Long s = played.get(userId);
        long running = sessionStart < 0 ? 0 : (SystemClock.elapsedRealtime() - sessionStart) / 1000;
        return (s == null ? 0 : s) + running;
    }

    private static String monthKey()
    {
        return userId + "@" + new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private static void result(int code, String message)
    {
        if (callback != null)
        {
            callback.onZenvaRioResult(code, message);
        }
    }
}
