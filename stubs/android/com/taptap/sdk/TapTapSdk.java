package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Stand-in for the forum entry of the TapTap SDK (an outside SDK no registry serves): opens the
 * game's forum page in a browser with an ACTION_VIEW intent.
 */
public class TapTapSdk
{
    public static class Config
    {
        public String appid;
        public int orientation;
        public String uri;
        public Locale locale;
        public String site;
    }

    public static void openTapTapForum(Activity activity, Config config)
    {
        Uri uri = Uri.parse("https://www.taptap.com/app/" + config.appid + "/topic?site=" + config.site
                + "&locale=" + config.locale);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
