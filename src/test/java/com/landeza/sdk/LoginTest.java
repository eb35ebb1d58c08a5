/*
 * Robolectric tests for the login dialogs: phone-code login, account and password login, phone
 * registration and password reset, guest quick login, auto login, the saved-account drop-down,
 * cancel paths and activity results. Input checks are asserted through the toast each click
 * leaves, and toasts are reset before the click so an old one cannot match. Server-side steps are
 * awaited through calls and the server's recorded requests. Verification codes are read back with
 * lastCode, and saved accounts are written, with RSA-encoded passwords, into the shared-preference
 * user list that the drop-down reads.
 */
package com.landeza.sdk;

import static com.landeza.sdk.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landeza.sdk.account.*;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.utils.DeviceUtil;
import com.landeza.sdk.utils.encrypt.CryptogramUtil;
import com.landeza.sdk.utils.encrypt.RSAUtils;
import com.landeza.sdk.utils.sharedprefer.SharedPreferUtil;
import com.landeza.sdk.utils.string.StringUtil;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class LoginTest extends SdkTestBase {

    /**
     * View ids used by the phone, account and register dialogs alike.
     */
    static final int NAME = zy_login_username_et, PW = zy_login_password_et, GO = zy_login_btn, CODE = btn_verification_code;
    static final String NO_NET = "网络未连接，请检查网络设置";
    /**
     * True once calls holds any loginSuccess: entry, whatever follows the colon.
     */
    final Callable<Boolean> in = () -> calls.toString().contains("loginSuccess:");

    @Test
    public void phoneCodeLoginEndsInLoginSuccess() throws Exception {
        String token = loginByPhone("13800000001");
        assertEquals("13800000001", user().getPhoneNumber());
        assertEquals(token, sdk.getUserInfo().getToken());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
                .map(v -> (TextView) v.findViewById(text_name))
                .anyMatch(t -> t != null && t.isShown() && "13800000001".equals(t.getText().toString())));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        waitUntil(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView
                && decor.getChildAt(decor.getChildCount() - 1).isShown());
    }

    @Test
    public void phoneDialogChecksPhoneCodeAndNetwork() throws Exception {
        open();
        // With the network off, even quick login is refused by a toast.
        net(false);
        toast(zy_quikly_login, NO_NET);
        net(true);
        toast(CODE, "请输入手机号");
        toast(GO, "手机号和验证码不能为空");
        type(NAME, "1380000");
        toast(CODE, "请输入正确的手机号");
        type(PW, "123456");
        toast(GO, "手机号格式错误");
        type(NAME, "1380000000a");
        // This toast for a number with a letter appears later, so it is awaited rather than read
        // right after the click.
        reclick(CODE);
        waitToast("手机号格式错误");
        type(NAME, "13800000002");
        sendCode();
        TextView button = view(CODE);
        // After the code is sent, the button shows a countdown in seconds and stops taking clicks.
        assertTrue(button.getText().toString().matches("\\d+秒") && !button.isClickable());
        type(PW, "0");
        click(GO);
        waitToast("验证码错误");
        assertFalse(in.call());
    }

    @Test
    public void accountLoginEndsInLoginSuccessAndVerifyCheck() throws Exception {
        register("13800000011", "secret1");
        openLogin();
        type(NAME, "13800000011");
        type(PW, "secret1");
        click(GO);
        waitUntil(in);
        assertEquals("登录成功", getTextOfLatestToast());
        // Counts zenvaRio requests first, so the wait ends only on the verify check this login
        // sends.
        int checks = server.requests("/service/user/zenvaRio").size();
        waitUntil(() -> server.requests("/service/user/zenvaRio").size() > checks);
    }

    @Test
    public void accountLoginChecksInputNetworkAndServerError() throws Exception {
        openLogin();
        // Each row holds an account, a password and the toast GO must give. The rows step through
        // the checks in the order the dialog makes them.
        String[][] cases = {{"", "", "请输入账号"}, {"abc", "", "账号长度应为4到50个字符"},
                {"nobody1", "", "密码不能为空"}, {"nobody1", "12345", "密码长度不能少于6位"}};
        for (String[] c : cases) {
            type(NAME, c[0]);
            type(PW, c[1]);
            toast(GO, c[2]);
        }
        type(PW, "123456");
        net(false);
        toast(GO, NO_NET);
        toast(zy_quikly_login, NO_NET);
        net(true);
        click(GO);
        // nobody1 is unknown to the server, so the login ends in loginFail, with error code 1001
        // in the toast.
        waitUntil(() -> calls.contains("loginFail"));
        assertEquals("请求失败，错误码：1001", getTextOfLatestToast());
        calls.clear();
        // This url returns an HTML page, which cannot be read as JSON and also ends in loginFail.
        sdk.getPropertiesBean().setUrl("http://127.0.0.1:18931/games/center/index?"); // a page, not JSON
        click(GO);
        waitUntil(() -> calls.contains("loginFail"));
    }

    @Test
    public void quickLoginRegistersGuestThenLogsSameGuestIn() throws Exception {
        Callable<Integer> registers = () -> server.requests("/games/user/register").size();
        // Counted first, so the end of the test can show that only one register request was sent.
        int before = registers.call();
        // With external storage mounted and the DB helper set up again, the test can show that no
        // zygames folder is written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdk.initDBHelper();
        open();
        click(zy_quikly_login);
        waitUntil(in);
        UserInfoBean guest = user();
        assertEquals(0, guest.getUserType());
        // The guest is stored in the database under the MD5 of StringUtil.PRE_PWD followed by the
        // device id.
        String key = CryptogramUtil.encryptMD5(StringUtil.PRE_PWD + DeviceUtil.getDeviceId(activity));
        assertEquals(guest.getUserName(), sdk.getDbHelper().query(key).getUserName());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "zygames").exists());
        calls.clear();
        openLogin();
        click(zy_quikly_login);
        waitUntil(in);
        // The second quick login finds the saved guest and logs it in without registering again.
        assertEquals(before + 1, (int) registers.call());
        assertEquals(guest.getUserId(), user().getUserId());
        assertEquals("您正在使用游客账号登录，请及时绑定手机", getTextOfLatestToast());
    }

    @Test
    public void autoLoginUsesMostRecentSavedAccount() throws Exception {
        register("13800000041", "secret1");
        register("13800000042", "secret2");
        sdk.autoLogin(cb);
        activity.getFragmentManager().executePendingTransactions();
        // The auto-login dialog is the last fragment, and it logs in as the account registered
        // last.
        assertTrue(last() instanceof AutoLoginDialog);
        waitUntil(in);
        assertEquals("13800000042", user().getUserName());
    }

    @Test
    public void autoLoginWithoutOrWithBadSavedAccount() throws Exception {
        sdk.autoLogin(cb);
        idle();
        // With no saved account, auto login falls back to the phone dialog. A saved account the
        // server does not know gives a toast and the account dialog.
        assertTrue(last() instanceof LoginByPhoneDialog);
        save("nobody2", "secret2");
        sdk.autoLogin(cb);
        waitToast("用户不存在");
        idle();
        assertTrue(last() instanceof LoginDialog);
    }

    @Test
    public void phoneRegisterLogsInAndResetPasswordWorksAtNextLogin() throws Exception {
        register("13800000021", "secret1");
        // A phone registration gives account type 2.
        assertEquals(2, user().getAccountType());
        openLogin();
        click(zy_btn_forgot_pwd);
        type(NAME, "13800000021");
        sendCode();
        type(zy_code_et, server.lastCode("13800000021"));
        type(PW, "secret2");
        click(GO);
        waitToast("密码重置成功，请使用新密码登录");
        idle();
        // After the reset the password field holds the new password, so clicking GO logs straight
        // in.
        assertEquals("secret2", text(PW));
        click(GO);
        waitUntil(in);
    }

    @Test
    public void phoneAccountDialogChecksAndServerErrors() throws Exception {
        open();
        click(btn_phone_regist);
        toast(CODE, "请输入手机号");
        type(NAME, "138");
        toast(CODE, "请输入正确的手机号");
        toast(GO, "手机号和验证码不能为空");
        type(zy_code_et, "1");
        // The register page checks, in order: the phone, the code, the phone format, then whether
        // a password is present and long enough.
        toast(GO, "手机号格式错误");
        type(NAME, "13800000031");
        toast(GO, "密码不能为空");
        type(PW, "12345");
        toast(GO, "密码长度不能少于6位");
        type(PW, "123456");
        click(GO);
        waitUntil(() -> calls.contains("loginFail"));
        // A wrong code ends registration in loginFail, with the code-error toast.
        assertEquals("验证码错误", getTextOfLatestToast());
        openLogin();
        click(zy_btn_forgot_pwd);
        type(NAME, "13800000031");
        type(zy_code_et, "1");
        type(PW, "123456");
        reclick(GO);
        waitToast("验证码错误");
        // A failed reset keeps the reset dialog, a PhoneAccountDialog, on top.
        assertTrue(last() instanceof PhoneAccountDialog);
    }

    @Test
    public void dropDownFillsFieldsAndDeletesThroughAlert() throws Exception {
        save("user_a", "secret_a");
        save("user_b", "secret_b");
        openLogin();
        // The field starts with the account saved last. Row 1 of the drop-down is user_a.
        assertEquals("user_b", text(NAME));
        row().performClick();
        assertEquals("user_a", text(NAME));
        assertEquals("secret_a", text(PW));
        row().findViewById(zy_pop_delete).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        // Deleting asks through the AlertDialog, and its positive button removes the record from
        // the saved list.
        assertEquals("确定删除账号【user_a】的登录记录吗？", ((TextView) alert.findViewById(zy_alert_msg)).getText().toString());
        alert.findViewById(zy_alert_positive).performClick();
        assertEquals(Collections.singleton("user_b"), SharedPreferUtil.getUserList(activity).keySet());
        assertEquals("user_b", text(NAME));
        click(zy_pop_Rl);
        // One row is left in the drop-down after the delete.
        assertEquals(1, popup().getCount());
    }

    @Test
    public void backButtonsAndBackKeyCancelLogin() throws Exception {
        register("13800000051", "secret1");
        open();
        // Seven ways out, each ending in one loginCancel: back buttons and back keys on the phone,
        // account and register dialogs, back after a code is entered, and back on auto login.
        click(zy_login_back);
        open();
        back();
        openLogin();
        click(back_login);
        openLogin();
        back();
        open();
        click(btn_phone_regist);
        back();
        open();
        enterPhoneCode("13800000052");
        back();
        int logins = server.requests("/games/user/login").size();
        sdk.autoLogin(cb);
        activity.getFragmentManager().executePendingTransactions();
        back();
        // Back on auto login does not stop its login request. The test waits for the request, lets
        // any reply arrive and run, and still sees only cancels.
        waitUntil(() -> server.requests("/games/user/login").size() > logins);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Collections.nCopies(7, "loginCancel"), calls);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void activityResultReachesLoginDialogExceptGoogleCode() {
        int[] got = {0};
        DialogManager.getInstance().loginDialog = new LoginDialog() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                got[0] = requestCode;
            }
        };
        // Request code 10001 does not reach the login dialog; 9003 does.
        sdk.onActivityResult(10001, 0, null);
        assertEquals(0, got[0]);
        sdk.onActivityResult(9003, 0, null);
        assertEquals(9003, got[0]);
        // The singleton's field is cleared so later tests don't get this stub.
        DialogManager.getInstance().loginDialog = null;
    }

    /**
     * Registers through the phone page with the code the server recorded. calls is cleared before
     * and after, so the caller sees only its own callbacks.
     */
    private void register(String phone, String password) throws Exception {
        calls.clear();
        open();
        click(btn_phone_regist);
        type(NAME, phone);
        sendCode();
        type(zy_code_et, server.lastCode(phone));
        type(PW, password);
        click(GO);
        waitUntil(in);
        assertEquals(phone, user().getUserName());
        calls.clear();
    }

    private void sendCode() throws Exception {
        reclick(CODE);
        waitToast("验证码已发送至您的手机，请注意查收");
    }

    private void waitToast(String text) throws Exception {
        waitUntil(() -> text.equals(getTextOfLatestToast()));
    }

    private void open() {
        sdk.showLogin(cb);
        idle();
    }

    private void openLogin() {
        open();
        click(btn_account_login);
    }

    /**
     * Clears old toasts so the next toast read belongs to this click. A click that shows no toast
     * leaves null.
     */
    private void reclick(int id) {
        ShadowToast.reset();
        click(id);
    }

    /**
     * For checks whose toast appears during the click itself.
     */
    private void toast(int id, String text) {
        reclick(id);
        assertEquals(text, getTextOfLatestToast());
    }

    /**
     * Sets the active network to a Wi-Fi connection in the connected or disconnected state.
     */
    private void net(boolean on) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /**
     * Writes a saved account straight into shared preferences, with the password RSA-encoded.
     */
    private void save(String name, String password) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUserName(name);
        bean.setUserPassword(RSAUtils.rsaEncode(password));
        SharedPreferUtil.setUserList(activity, bean);
    }

    /**
     * Sends the back key to the dialog of the fragment on top, then lets the fragment removal and
     * any queued work run.
     */
    private void back() {
        ((DialogFragment) last()).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getFragmentManager().executePendingTransactions(); // closed before a reply in the queue runs
        idle();
    }

    private ListView popup() {
        return (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the drop-down and builds its row at position 1.
     */
    private View row() {
        click(zy_pop_Rl);
        return popup().getAdapter().getView(1, null, popup());
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    /**
     * The fragment on top. Throws if no fragment is open.
     */
    private Fragment last() {
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private UserInfoBean user() {
        return sdk.getUserManager().getUserBean();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
