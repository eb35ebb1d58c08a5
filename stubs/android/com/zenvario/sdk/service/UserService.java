package com.zenvario.sdk.service;

/**
 * Stand-in for the user service of the ZenvaRio anti-addiction kit (an outside SDK no registry
 * serves): maps a verified age to the kit's user type.
 */
public class UserService
{
    /** Age 0 (or less): not real-name verified; plays for gusterTime, may not pay. */
    public static final int TYPE_UNVERIFIED = 0;
    /** 18 and over: no limits. */
    public static final int TYPE_ADULT = 1;
    /** 16-17: childCommonTime, youngMonthPayLimit. */
    public static final int TYPE_YOUNG = 2;
    /** 8-15: childCommonTime, teenMonthPayLimit. */
    public static final int TYPE_TEEN = 3;
    /** 1-7: childCommonTime, may not pay. */
    public static final int TYPE_CHILD = 4;

    public static int getUserTypeByAge(int age)
    {
        if (age <= 0)
        {
            return TYPE_UNVERIFIED;
        }
        return age >= 18 ? TYPE_ADULT : age >= 16 ? TYPE_YOUNG : age >= 8 ? TYPE_TEEN : TYPE_CHILD;
    }
}
