/*
 * Robolectric tests for the anti-addiction kit, reached through AuthManager's shared instance and
 * through AntiAdditionManager. They cover whether a verify check turns the kit on, how real-name
 * results set the player's type, payment limits, play-time reminders and the daily-limit window.
 * Payment checks answer through an AntiPayCallBack that appends antiSuccess or antiFail to calls,
 * and answer() takes that entry off again so calls stays free of them. Dialog views are found by
 * their text in the latest dialog, and play time is counted by advancing main-looper time with
 * idleFor.
 */
package com.landeza.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.view.View;

import com.zenvario.sdk.manager.AntiAdditionManager;
import com.zenvario.sdk.manager.AntiPayCallBack;
import com.zenvario.sdk.manager.AuthManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AntiAddictionTest extends SdkTestBase {

    private static final String KEY = "demo-app-key", DAY_OVER = "今日游戏时间已用完";
    private final AuthManager auth = AuthManager.getInstance();
    private final AntiPayCallBack pay = new AntiPayCallBack() {
        public void antiSuccess() { calls.add("antiSuccess"); }
        public void antiFail() { calls.add("antiFail"); }
    };

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The pay check's answer (the kit answers at once). */
    private String answer(Runnable check) {
        check.run();
        return calls.remove(calls.size() - 1);
    }

    private String pay(int fen) {
        return answer(() -> auth.payLimitState(fen, pay));
    }

    /**
     * Resets toasts so the wait ends only on a toast from this real-name request.
     */
    private void realName(String name, String id, String toast) throws Exception {
        ShadowToast.reset();
        auth.zenvaRio(name, id);
        waitUntil(() -> toast.equals(getTextOfLatestToast()));
    }

    /** The views saying text in the dialog shown last. */
    private ArrayList<View> find(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private boolean showing(String text) {
        return ShadowDialog.getLatestDialog().isShowing() && !find(text).isEmpty();
    }

    /** Inits the kit and sends the verify check for a player the real-name service doesn't know. */
    private void verifyUnknownPlayer(String userId) throws Exception {
        sdk.verifyInit();
        idle(0);
        auth.checkVerifyStatus(activity, userId, KEY);
        waitUntil(auth::isAntiAdiction);
    }

    @Test
    public void verifyStatusLogsIntoKitWithTypeForAgeOrTurnsItOff() throws Exception {
        verifyUnknownPlayer("9101");
        assertEquals("antiFail", pay(1));
        realName("张三", id(17), "实名认证成功");
        auth.registLogin("9100", 30, "张四", id(30));
        auth.checkVerifyStatus(activity, "9101", KEY);
        // The verify reply comes asynchronously, so this polls until the check for 9101 has
        // applied its limit. Then 20001 is refused and 20000 passes, which makes 20000 the highest
        // single amount accepted.
        waitUntil(() -> "antiFail".equals(pay(20001)));
        assertEquals("antiSuccess", pay(20000));
        // A reply code the kit does not expect turns it off, after which even 99999 passes.
        auth.onComplete("{\"code\":500}", AuthManager.FUNC_CODE_CHECK_VERIFY_STATUS); // a code the stub never sends
        idle(0);
        assertEquals("antiSuccess", pay(99999));
    }

    @Test
    public void realNameSetsKitTypeWithoutNewLogin() throws Exception {
        verifyUnknownPlayer("9201");
        // Before real name even 600 is refused. After a successful real name the same 600 passes
        // without any new registLogin.
        assertEquals("antiFail", pay(600));
        realName("李四", id(30), "实名认证成功");
        assertTrue(ShadowToast.showedToast("USER TYPE CHANGE"));
        assertEquals("antiSuccess", pay(600));
        realName("李四", id(12), "实名认证成功");
        // After the second real name, 14400 is accepted, but a further 1 is then refused.
        assertEquals("antiSuccess", pay(14400));
        assertEquals("antiFail", pay(1));
        // An ID one character short fails real name, and the kit keeps refusing payment.
        realName("王五", id(30).substring(1), "实名认证失败");
        assertEquals("antiFail", pay(1));
        auth.setAntiAdiction(false);
        auth.checkVerifyStatus(activity, "9202", KEY);
        // Real name is sent while the verify check for 9202 is still pending. The assertion below
        // shows that it does not end in the failure toast.
        realName("王五", id(30), "实名认证成功"); // sent before the verify reply is back
        waitUntil(auth::isAntiAdiction);
        assertFalse(ShadowToast.showedToast("实名认证失败"));
    }

    @Test
    public void remindClosesAndDailyTimeLimitShowsWindow() throws Exception {
        sdk.verifyInit();
        idle(0);
        auth.registLogin("9401", 10, "孙七", id(10));
        sdk.showRemind(activity, cb);
        idle(100);
        assertTrue(showing("防沉迷提示"));
        find("确定").get(0).performClick();
        assertEquals("onclose", calls.get(calls.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 5000 s of play. The 1000 s that pass between onStop and onResume are then shown not to
        // count: the window does not open yet.
        idle(5000_000); // of the 5400 s a 10-year-old may play a day
        auth.onStop();
        idle(1000_000);
        auth.onResume();
        assertFalse(showing(DAY_OVER));
        // 400 s more brings play to 5400 s, so onResume now opens the day-over window, and it has
        // no switch-account button.
        idle(400_000);
        auth.onResume();
        assertTrue(showing(DAY_OVER));
        assertTrue(find("切换账号").isEmpty());
        Dialog window = ShadowDialog.getLatestDialog();
        // Logging the same young player in again closes the old window and opens a new one. An
        // adult's login closes the window.
        auth.registLogin("9401", 10, "孙七", id(10));
        assertFalse(window.isShowing());
        assertTrue(showing(DAY_OVER));
        auth.registLogin("9402", 30, "周八", id(30));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void antiAdditionManagerActsOnlyOnceVerifyReplyInitsKit() throws Exception {
        // off only ever gets a 200 reply without data, so it stays inactive: login and showRemind
        // do nothing, payment passes and no dialog is created. m gets a real verify reply and
        // turns on.
        AntiAdditionManager off = new AntiAdditionManager(), m = new AntiAdditionManager();
        auth.registLogin("9500", 30, "吴九", id(30));
        off.onComplete("{\"code\":200}", AntiAdditionManager.FUNC_CODE_CHECK_VERIFY_STATUS); // no data
        idle(0);
        off.login();
        off.showRemind(activity, pay);
        assertEquals("antiSuccess", answer(() -> off.payLimitState(1, pay)));
        assertNull(ShadowDialog.getLatestDialog());
        m.checkVerifyStatus(activity, "9501", KEY);
        waitUntil(m::isAntiAdiction);
        // Before m.login() an amount of 100 passes; after it the same amount is refused.
        assertEquals("antiSuccess", answer(() -> m.payLimitState(100, pay)));
        m.login();
        assertEquals("antiFail", answer(() -> m.payLimitState(100, pay)));
        m.showRemind(activity, pay);
        find("确定").get(0).performClick();
        // answer() removed each payment reply, so calls holds only initSuccess and the antiSuccess
        // added when the reminder is confirmed.
        assertEquals("[initSuccess, antiSuccess]", calls.toString());
    }
}
