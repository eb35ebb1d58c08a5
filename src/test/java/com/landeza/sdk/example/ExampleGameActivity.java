/*
 * Shows the order in which a game calls the SDK. onCreate inits the SDK with this activity as
 * every callback, initSuccess starts autoLogin, and loginSuccess submits the role and shows the
 * float. pay starts an order, and exit logs out, which ends in closePrograme finishing the
 * activity. Each outcome is printed and kept in lines for tests to read. The lifecycle overrides
 * pass activity results to the SDK and pass resume and stop to the anti-addiction manager.
 */
package com.landeza.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landeza.sdk.bean.param.PayParamBean;
import com.landeza.sdk.callbacK.GameBindZoneCallBack;
import com.landeza.sdk.callbacK.InitCallBack;
import com.landeza.sdk.callbacK.LoginCallBack;
import com.landeza.sdk.callbacK.LogoutCallBack;
import com.landeza.sdk.callbacK.PayCallBack;
import com.landeza.sdk.manager.SDKGamesManager;
import com.zenvario.sdk.manager.AuthManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A game's activity, written as a game would: it starts the SDK, logs the player in, submits the
 * role, pays and logs out. Each SDK callback it receives is printed as "[game] ..." and kept in lines.
 */
public class ExampleGameActivity extends Activity
        implements InitCallBack, LoginCallBack, GameBindZoneCallBack, PayCallBack, LogoutCallBack {

    /**
     * Outcomes in the order the callbacks arrived.
     */
    public final List<String> lines = new ArrayList<String>();
    private final SDKGamesManager sdk = SDKGamesManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity as the callback, so initSuccess or initFail below comes back here.
        sdk.initSDK(this, "10001", "demo-app-key", this);
        sdk.initDBHelper();
        // Follows the same order as the test base: initSDK, then initDBHelper.
        sdk.verifyInit();
    }

    private void print(String line) {
        System.out.println("[game] " + line);
        lines.add(line);
    }

    public void initSuccess() {
        print("init ok");
        // Login starts only from initSuccess, so it never runs before init has succeeded.
        sdk.autoLogin(this);
    }

    public void initFail() {
        print("init failed");
    }

    public void switchAccount() {
    }

    public void loginSuccess(String token) {
        print("login ok, token " + token);
        // The last argument is the current time in whole seconds, cast to int.
        sdk.submitGameUserInfo(this, "1", "role-1", "勇者", "1", "0", "0", "", "一区",
                (int) (System.currentTimeMillis() / 1000));
        sdk.showFloat();
    }

    public void loginCancel() {
        print("login cancelled");
    }

    public void loginFail() {
        print("login failed");
    }

    public void bindSuccess() {
        print("role bound");
    }

    public void bindFail() {
        print("role bind failed");
    }

    /** Buys with money in yuan, e.g. "6". */
    public void pay(String money) {
        PayParamBean bean = new PayParamBean();
        bean.setMoney(money);
        bean.setProductName("60 钻石");
        // The millisecond clock gives each pay a new cp order id, unless two pays fall in the same
        // millisecond.
        bean.setCpOrderId("cp-" + System.currentTimeMillis());
        sdk.startPay(this, bean, this);
    }

    public void paySuccess() {
        print("pay ok");
    }

    public void payFail() {
        print("pay failed");
    }

    public void exit() {
        sdk.logout(this);
    }

    public void closePrograme() {
        print("logged out");
        // The activity finishes only once the SDK reports closePrograme after logout.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, so the SDK sees the results of activities it started.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onStop below, so the anti-addiction manager sees when play resumes and stops.
        AuthManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AuthManager.getInstance().onStop();
    }
}
