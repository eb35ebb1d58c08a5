/*
 * Robolectric tests for the floating logo and its menu on the activity's decor view, the
 * drag-to-delete area, shake-to-show and the login banner window. The helpers take the logo to be
 * the decor view's last child and the menu the one before it, with each menu row's title at child
 * 1. PostShadow replaces WebView.postUrl so the user-centre page's POST can be read back as
 * url?body. Main-looper time is advanced with idleFor so that delayed show and hide steps run.
 */
package com.landeza.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@Config(shadows = FloatTest.PostShadow.class)
public class FloatTest extends SdkTestBase {

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static, so it holds the last post made in any test. Read it only right after the click
         * that causes it.
         */
        static String post;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // The body bytes are turned into text with the platform's default charset.
            post = url + "?" + new String(data);
        }
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private View logo() {
        return decor().getChildAt(decor().getChildCount() - 1);
    }

    private ViewGroup menu() {
        return (ViewGroup) decor().getChildAt(decor().getChildCount() - 2);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String title(int i) {
        return ((TextView) ((ViewGroup) menu().getChildAt(i)).getChildAt(1)).getText().toString();
    }

    private void login(String phone) throws Exception {
        loginByPhone(phone);
        idle(300);
    }

    /**
     * Presses at (10, 160), moves to (x, y) and releases there. The delete window must be up
     * during the move and gone after the release.
     */
    private void drag(float x, float y) {
        View v = logo();
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 160, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        assertTrue(sdk.getGameBarManager().isDeleteWindowShowing());
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(sdk.getGameBarManager().isDeleteWindowShowing());
    }

    @Test
    public void floatShowsOnlyAfterLoginAndTogglesMenu() throws Exception {
        int children = decor().getChildCount();
        sdk.showFloat();
        idle(300);
        assertEquals(children, decor().getChildCount());
        login("13800000701");
        // showFloat before login added nothing. Login adds two views, the menu and the logo.
        assertEquals(children + 2, decor().getChildCount());
        assertEquals(View.VISIBLE, logo().getVisibility());
        logo().performClick();
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertEquals("用户中心", title(0));
        assertEquals("客服", title(1));
        sdk.dismissFloat();
        idle(10);
        assertEquals(View.GONE, logo().getVisibility());
        assertEquals(View.GONE, menu().getVisibility());
    }

    @Test
    public void userCentrePostsPlayerAndServiceOpensCustomerDialog() throws Exception {
        login("13800000702");
        logo().performClick();
        menu().getChildAt(0).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.zy_web_view));
        // The post goes to center/index and carries the player's id, the phone number as userName
        // and the app id.
        assertTrue(PostShadow.post.startsWith(sdk.getPropertiesBean().getUrl() + "center/index?userId="
                + sdk.getUserManager().getUserBean().getUserId() + "&userName=13800000702&appId=10001"));
        logo().performClick();
        menu().getChildAt(1).performClick();
        // The service item opens the AlertDialog, whose title view is found by zy_alert_title.
        assertEquals("客服", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.zy_alert_title)).getText());
    }

    @Test
    public void forumItemOpensTapTapWhenSubChannelIsTapChannel() throws Exception {
        // When the sub-channel equals the tap channel, the second menu item becomes the forum and
        // opens the TapTap topic page.
        sdk.getPropertiesBean().setSubChannel(sdk.getPropertiesBean().getTapChannel());
        login("13800000703");
        assertEquals("论坛", title(1));
        logo().performClick();
        menu().getChildAt(1).performClick();
        assertEquals("https://www.taptap.com/app/" + sdk.getPropertiesBean().getTapAppId() + "/topic?site=cn&locale=zh_CN",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void dragDropsOrHidesInDeleteAreaAndShakeShowsAgain() throws Exception {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before login, so it is already there when the float appears.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        login("13800000704");
        float x = logo().getX(), y = logo().getY();
        drag(110, 210);
        // The logo moves by the drag distance: 110 - 10 = 100 in x and 210 - 160 = 50 in y.
        assertEquals(x + 100, logo().getX(), 0.1);
        assertEquals(y + 50, logo().getY(), 0.1);
        assertEquals(View.VISIBLE, logo().getVisibility());
        x = logo().getX();
        drag(160, 465); // default screen 320x470 px: the delete area is x 60..260, y > 390
        assertEquals(View.GONE, logo().getVisibility());
        // Dropped in the delete area, the logo hides and goes back to where the drag began.
        assertEquals(x, logo().getX(), 0.1);
        // This accelerometer reading brings the hidden logo back after 300 ms.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30, 0, 9.8f}).build());
        idle(300);
        assertEquals(View.VISIBLE, logo().getVisibility());
    }

    /**
     * Gives the last window-manager view that holds text_name, which is the login banner, or null
     * if none was added.
     */
    private View banner() {
        View found = null;
        for (View v : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            if (v.findViewById(R.id.text_name) != null) found = v;
        }
        return found;
    }

    private String name() {
        return ((TextView) banner().findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void bannerShowsPhoneOrNameThenHides() throws Exception {
        login("13800000705");
        assertEquals("13800000705", name());
        // At xxhdpi the banner window sits below the top edge, with y > 0.
        assertTrue(((WindowManager.LayoutParams) banner().getLayoutParams()).y > 0);
        // Changing the user name and showing the banner again still gives the phone number, so a
        // phone player's banner shows the phone.
        sdk.getUserManager().getUserBean().setUserName("other");
        sdk.getLoginSuccessView().show();
        assertEquals("13800000705", name());
        // 3 s later the banner is invisible but still attached, so banner() still finds it.
        idle(3000);
        assertEquals(View.INVISIBLE, banner().getVisibility());
        sdk.showLogin(cb);
        idle(10);
        click(R.id.zy_quikly_login);
        // Waits for the second loginSuccess. The guest from quick login has a name starting with
        // g, and the banner shows it.
        waitUntil(() -> calls.stream().filter(c -> c.startsWith("loginSuccess:")).count() == 2);
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(sdk.getUserManager().getUserBean().getUserName(), name());
        assertTrue(sdk.getUserManager().getUserBean().getUserName().startsWith("g"));
    }
}
