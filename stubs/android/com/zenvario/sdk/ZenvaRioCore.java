package com.zenvario.sdk;

import com.zenvario.sdk.service.UserService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the core of the ZenvaRio anti-addiction kit (an outside SDK no registry serves):
 * takes the player's real-name data and gives the logged-in player the user type for the age that
 * the 18-character ID's birth date (its digits 7 to 14) gives today.
 */
public class ZenvaRioCore
{
    public static void resetUserInfo(String realName, String identity)
    {
        if (identity == null || !identity.matches("\\d{17}[\\dXx]"))
        {
            return;
        }
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        int age = (today - Integer.parseInt(identity.substring(6, 14))) / 10000;
        ZenvaRioKit.updateUserType(UserService.getUserTypeByAge(age));
    }
}
