package com.landeza.sdk;

import static android.os.Looper.getMainLooper;
import static com.zenvario.sdk.service.UserService.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import com.zenvario.sdk.ZenvaRioCore;
import com.zenvario.sdk.ZenvaRioKit;
import com.zenvario.sdk.manager.AntiAdditionManager;
import com.zenvario.sdk.manager.AntiPayCallBack;
import com.zenvario.sdk.manager.AuthManager;
import com.zenvario.sdk.view.RemindDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AntiAddictionTest extends SdkTestBase {

    private static final String KEY = "demo-app-key";
    private final AuthManager auth = AuthManager.getInstance();
    private final AntiPayCallBack pay = new AntiPayCallBack() {
        public void antiSuccess() { calls.add("antiSuccess"); }
        public void antiFail() { calls.add("antiFail"); }
    };

    /** An 18-character id of someone who is age today. */
    private static String id(int age) {
        return "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void toast(String text) throws Exception {
        waitUntil(() -> text.equals(getTextOfLatestToast()));
    }

    private RemindDialog remind() {
        return (RemindDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void verifyStatusLogsIntoKitWithTypeForAge() throws Exception {
        sdk.verifyInit();
        idle(0);
        auth.checkVerifyStatus(activity, "9101", KEY);
        waitUntil(() -> "9101".equals(ZenvaRioKit.getUserId()));
        assertTrue(auth.isAntiAdiction());
        assertEquals(TYPE_UNVERIFIED, ZenvaRioKit.getUserType());
        auth.zenvaRio("张三", id(17));
        toast("实名认证成功");
        auth.checkVerifyStatus(activity, "9101", KEY);
        waitUntil(() -> ZenvaRioKit.getUserType() == TYPE_YOUNG);
        auth.onComplete("{\"code\":500}", null); // a code the stub never sends
        idle(0);
        assertFalse(auth.isAntiAdiction());
    }

    @Test
    public void realNameReachesCoreOnlyWhenAccepted() throws Exception {
        auth.checkVerifyStatus(activity, "9201", KEY);
        waitUntil(auth::isAntiAdiction);
        auth.zenvaRio("李四", id(30));
        toast("实名认证成功");
        assertEquals(asList("李四", id(30)), asList(ZenvaRioCore.getRealName(), ZenvaRioCore.getIdentity()));
        auth.zenvaRio("王五", id(30).substring(1));
        toast("实名认证失败");
        assertEquals("李四", ZenvaRioCore.getRealName());
    }

    @Test
    public void payLimitFollowsKitMonthLimit() throws Exception {
        auth.payLimitState(99999, pay);
        assertEquals("[initSuccess, antiSuccess]", calls.toString());
        sdk.verifyInit();
        idle(0);
        auth.checkVerifyStatus(activity, "9301", KEY);
        waitUntil(auth::isAntiAdiction);
        auth.payLimitState(100, pay);
        auth.registLogin("9301", 12, "赵六", id(12));
        auth.payLimitState(15000, pay);
        assertEquals(15000, ZenvaRioKit.getMonthPaid());
        auth.payLimitState(1, pay);
        assertEquals("[initSuccess, antiSuccess, antiFail, antiSuccess, antiFail]", calls.toString());
    }

    @Test
    public void registLoginRemindAndLifecycleReachKit() throws Exception {
        auth.registLogin("9401", 20, "孙七", id(20));
        assertEquals(asList("9401", TYPE_ADULT, "孙七", id(20)), asList(ZenvaRioKit.getUserId(),
                ZenvaRioKit.getUserType(), ZenvaRioCore.getRealName(), ZenvaRioCore.getIdentity()));
        sdk.showRemind(activity, cb);
        idle(10000);
        remind().getConfirmButton().performClick();
        assertEquals("onclose", calls.get(calls.size() - 1));
        assertFalse(remind().isShowing());
        long played = ZenvaRioKit.getPlayedSeconds();
        assertTrue(played >= 10);
        auth.onStop();
        idle(10000);
        assertEquals(played, ZenvaRioKit.getPlayedSeconds());
        auth.onResume();
        idle(5000);
        assertEquals(played + 5, ZenvaRioKit.getPlayedSeconds());
    }

    @Test
    public void antiAdditionManagerActsOnlyOnceVerifyReplyInitsKit() throws Exception {
        AntiAdditionManager off = new AntiAdditionManager(), m = new AntiAdditionManager();
        String before = ZenvaRioKit.getUserId();
        off.login();
        off.showRemind(activity, pay);
        off.payLimitState(1, pay);
        assertEquals(before, ZenvaRioKit.getUserId());
        assertNull(ShadowDialog.getLatestDialog());
        m.checkVerifyStatus(activity, "9501", KEY);
        waitUntil(m::isAntiAdiction);
        assertEquals(before, ZenvaRioKit.getUserId());
        m.login();
        assertEquals(asList("9501", TYPE_UNVERIFIED), asList(ZenvaRioKit.getUserId(), ZenvaRioKit.getUserType()));
        m.payLimitState(100, pay);
        m.showRemind(activity, pay);
        remind().getConfirmButton().performClick();
        assertEquals("[initSuccess, antiSuccess, antiFail, antiSuccess]", calls.toString());
    }
}
