/*
 * Robolectric tests for SDK start-up. They cover the config read at init; the failures when the
 * app key is empty, the server cannot be reached or it answers 404; the update prompt when the
 * server reports a newer version; and the store page link. Each failure case starts the config
 * request again by constructing a ConfigManager, then waits for initFail in calls.
 */
package com.landeza.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.landeza.sdk.api.ConfigManager;
import com.landeza.sdk.bean.PropertiesBean;
import com.landeza.sdk.manager.SDKGamesManager;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initSdkReadsConfigAndSucceeds() {
        PropertiesBean properties = sdk.getPropertiesBean();
        // The url is the local server on port 18931 that answers the tests' requests.
        assertEquals("http://127.0.0.1:18931/games/", properties.getUrl());
        assertEquals("official", properties.getAdvChannel());
        assertEquals("1", properties.getOrientation());
        assertEquals("1.0.0", properties.getSdkVersion());
        assertEquals("taptap", properties.getTapChannel());
        assertTrue(sdk.getSdkManager().isInitSuccess());
    }

    @Test
    public void initFailsWhenServerRefusesOrCannotBeReached() throws Exception {
        calls.clear();
        // An empty app key makes init fail.
        sdk.initSDK(activity, "10001", "", cb);
        waitUntil(() -> calls.contains("initFail"));
        assertFalse(sdk.getSdkManager().isInitSuccess());
        calls.clear();
        sdk.getPropertiesBean().setUrl("http://127.0.0.1:1/games/");
        new ConfigManager(activity);
        waitUntil(() -> calls.contains("initFail"));
        calls.clear();
        sdk.getPropertiesBean().setUrl("http://127.0.0.1:18931/none/"); // answered with HTTP 404
        new ConfigManager(activity);
        waitUntil(() -> calls.contains("initFail"));
    }

    /** The next ACTION_VIEW the activity started, passing over permission requests. */
    private Intent started() {
        Intent i;
        do i = shadowOf(activity).getNextStartedActivity(); while (i != null && !Intent.ACTION_VIEW.equals(i.getAction()));
        return i;
    }

    /**
     * Clears calls so the wait ends on this init's success, then drains the main looper so any
     * prompt it opens is shown.
     */
    private void init() throws Exception {
        calls.clear();
        sdk.initSDK(activity, "10001", "demo-app-key", cb);
        waitUntil(() -> calls.contains("initSuccess"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerServerVersionOpensUpdatePrompt() throws Exception {
        // The finally block puts the version back to 1 so later tests see no update.
        try {
            server.setVersion("2");
            init();
            String tapId = sdk.getPropertiesBean().getTapAppId();
            WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.zy_web_view);
            // Without the TapTap app, the update prompt loads the app's TapTap web page in a
            // WebView dialog.
            assertEquals("https://www.taptap.com/app/" + tapId, shadowOf(web).getLastLoadedUrl());
            PackageInfo tap = new PackageInfo();
            tap.packageName = "com.taptap";
            shadowOf(activity.getPackageManager()).installPackage(tap);
            // With com.taptap installed, init opens the taptap: deep link instead.
            init();
            assertEquals("taptap://taptap.com/app?app_id=" + tapId + "&source=outer|update",
                    started().getDataString());
            Dialog last = ShadowDialog.getLatestDialog();
            // Version 1, an empty string or the text null open nothing: there is no VIEW intent
            // and no new dialog.
            for (String v : new String[] {"1", "", "null"}) {
                server.setVersion(v);
                init();
                assertNull(started());
                assertSame(last, ShadowDialog.getLatestDialog());
            }
        } finally {
            server.setVersion("1");
        }
    }

    @Test
    public void launchAppDetailStartsStoreForPackageOnly() {
        // An empty package name starts nothing. A real one opens the market details page in the
        // com.android.vending package.
        SDKGamesManager.launchAppDetail(activity, "");
        assertNull(started());
        SDKGamesManager.launchAppDetail(activity, "com.landeza.game");
        Intent store = started();
        assertEquals("market://details?id=com.landeza.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }
}
