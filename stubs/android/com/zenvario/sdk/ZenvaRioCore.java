package com.zenvario.sdk;

/**
 * Stand-in for the core of the ZenvaRio anti-addiction kit (an outside SDK no registry serves):
 * holds the player's real-name data in memory.
 */
public class ZenvaRioCore
{
    private static String realName;
    private static String identity;

    public static void resetUserInfo(String realName, String identity)
    {
        ZenvaRioCore.realName = realName;
        ZenvaRioCore.identity = identity;
    }

    public static String getRealName()
    {
        return realName;
    }

    public static String getIdentity()
    {
        return identity;
    }
}
