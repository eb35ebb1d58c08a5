package com.landeza.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.landeza.sdk.callbacK.GameBindZoneCallBack;
import com.landeza.sdk.callbacK.InitCallBack;
import com.landeza.sdk.callbacK.LoginCallBack;
import com.landeza.sdk.callbacK.LogoutCallBack;
import com.landeza.sdk.callbacK.PayCallBack;
import com.landeza.sdk.callbacK.SwitchCallback;
import com.landeza.sdk.callbacK.ZenvaRioCallback;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.stub.StubServer;
import com.zenvario.sdk.manager.AuthManager;

import java.net.URI;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub server on the port config.properties names, inits the SDK on a fresh activity
 * as a game does, and records every callback the game receives in calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static StubServer server;
    protected Activity activity;
    protected final Recorder cb = new Recorder();
    protected final List<String> calls = cb.calls;
    protected final SDKGamesManager sdk = SDKGamesManager.getInstance();

    @Before
    public void initSdk() throws Exception {
        if (server == null) {
            Properties config = new Properties();
            config.load(RuntimeEnvironment.getApplication().getAssets().open("config.properties"));
            server = StubServer.start(URI.create(config.getProperty("url")).getPort());
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuthManager.getInstance().setAntiAdiction(false);
        sdk.initSDK(activity, "10001", "demo-app-key", cb);
        sdk.initDBHelper();
        waitUntil(() -> calls.contains("initSuccess"));
    }

    /** An 18-character ID of someone who is age today. */
    protected static String id(int age) {
        return "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** Runs the main looper, letting replies from the stub server arrive, until done (asked once more at the end). */
    protected void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    /** The view with this id in the SDK dialog shown last. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return (T) ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a new phone player in through the phone dialog that showLogin opens. */
    protected String loginByPhone(String phone) throws Exception {
        sdk.showLogin(cb);
        shadowOf(Looper.getMainLooper()).idle();
        enterPhoneCode(phone);
        waitUntil(() -> calls.toString().contains("loginSuccess:"));
        return calls.get(calls.size() - 1).substring("loginSuccess:".length());
    }

    /** Gets a code for phone in the open phone dialog and taps log in; the reply comes once the looper runs. */
    protected void enterPhoneCode(String phone) throws Exception {
        type(R.id.zy_login_username_et, phone);
        click(R.id.btn_verification_code);
        waitUntil(() -> server.lastCode(phone) != null);
        type(R.id.zy_login_password_et, server.lastCode(phone));
        view(R.id.zy_login_btn).performClick();
    }

    /** Every SDK callback a game implements, recorded by name. */
    public static class Recorder implements InitCallBack, LoginCallBack, LogoutCallBack, SwitchCallback,
            PayCallBack, GameBindZoneCallBack, ZenvaRioCallback {
        public final List<String> calls = new ArrayList<>();

        public void initSuccess() { calls.add("initSuccess"); }
        public void switchAccount() { calls.add("switchAccount"); }
        public void initFail() { calls.add("initFail"); }
        public void loginSuccess(String token) { calls.add("loginSuccess:" + token); }
        public void loginCancel() { calls.add("loginCancel"); }
        public void loginFail() { calls.add("loginFail"); }
        public void closePrograme() { calls.add("closePrograme"); }
        public void onSwitchAccount() { calls.add("onSwitchAccount"); }
        public void paySuccess() { calls.add("paySuccess"); }
        public void payFail() { calls.add("payFail"); }
        public void bindSuccess() { calls.add("bindSuccess"); }
        public void bindFail() { calls.add("bindFail"); }
        public void onclose() { calls.add("onclose"); }
    }
}
