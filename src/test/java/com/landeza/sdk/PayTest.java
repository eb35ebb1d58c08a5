/*
 * Drives the pay flow end to end against the test server. A player logs in by phone, startPay
 * creates an order, and the test opens the PayWebActivity page the SDK starts. bean builds the
 * order, open checks the started intent and builds that page, and result hands the page's
 * WebViewClient the order result url. Each test then checks which Recorder callbacks arrived,
 * which orders the server saw and which toasts showed, running the main looper through waitUntil.
 */
package com.landeza.sdk;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeza.sdk.account.PayWebActivity;
import com.landeza.sdk.bean.param.PayParamBean;
import com.zenvario.sdk.manager.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    /**
     * Every order uses the same product name and cp order id and differs only in its amount in
     * yuan, so tests tell orders apart by money and userId.
     */
    private PayParamBean bean(String money) {
        PayParamBean b = new PayParamBean();
        b.setMoney(money);
        b.setProductName("gems");
        b.setCpOrderId("cp1");
        return b;
    }

    /** Pays, waits for the order and opens the pay page it names; returns its WebView. */
    private WebView open(PayParamBean b) throws Exception {
        // Clears earlier starts so that the wait below sees only the activity this startPay
        // launches.
        shadowOf(activity).clearNextStartedActivities();
        sdk.startPay(activity, b, cb);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The transactionId is read from the bean after the wait, so startPay must have filled it
        // in by the time the page starts.
        assertTrue(next.getStringExtra("url").endsWith("order/page?transactionId=" + b.getTransactionId()));
        PayWebActivity page = Robolectric.buildActivity(PayWebActivity.class, next).setup().get();
        return page.findViewById(R.id.zy_web_view);
    }

    /**
     * Returns whether the page's client takes over the result url; the tests expect true and then
     * wait for paySuccess or payFail.
     */
    private boolean result(WebView web, PayParamBean b) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                sdk.getPropertiesBean().getUrl() + "order/result?transactionId=" + b.getTransactionId());
    }

    @Test
    public void paidOrderEndsInPaySuccess() throws Exception {
        loginByPhone("13800000601");
        String uid = String.valueOf(sdk.getUserManager().getUserBean().getUserId());
        AuthManager.getInstance().verifyInit(activity);
        // Registers the player as 30 years old under "adult" plus the user id, so the
        // anti-addiction check turned on next treats the payer as an adult.
        AuthManager.getInstance().registLogin("adult" + uid, 30, "张三", id(30));
        AuthManager.getInstance().setAntiAdiction(true);
        PayParamBean b = bean("6.5");
        WebView web = open(b);
        // Shows that startPay copies the product name into channelProduct.
        assertEquals("gems", b.getChannelProduct());
        assertEquals("6.5", server.requests("/games/order/create").stream()
                .filter(m -> uid.equals(m.get("userId"))).findFirst().get().get("money"));
        // The order is marked paid before the result url is visited; the unpaid test shows the
        // same url leading to payFail instead.
        server.markPaid(b.getTransactionId());
        assertTrue(result(web, b));
        waitUntil(() -> calls.contains("paySuccess"));
        assertTrue(((PayWebActivity) web.getContext()).isFinishing());
    }

    @Test
    public void unpaidOrBackedOutPageEndsInPayFail() throws Exception {
        loginByPhone("13800000602");
        PayParamBean b = bean("1");
        WebView web = open(b);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The order page url itself is not intercepted, so the WebView loads it; only the result
        // url is taken over.
        assertFalse(client.shouldOverrideUrlLoading(web, sdk.getPropertiesBean().getUrl() + "order/page"));
        assertTrue(result(web, b));
        // Nothing marked this order paid, so the result url ends in payFail.
        waitUntil(() -> calls.contains("payFail"));
        calls.clear();
        web = open(bean("2"));
        ((PayWebActivity) web.getContext()).onBackPressed();
        assertEquals("[payFail]", calls.toString());
        assertTrue(((PayWebActivity) web.getContext()).isFinishing());
    }

    @Test
    public void noPlayerOrMinorOverLimitGetNoOrderAndBadRepliesToast() throws Exception {
        // Pays before any login; this must produce neither an order nor a page.
        shadowOf(activity).clearNextStartedActivities();
        sdk.startPay(activity, bean("1"), cb);
        loginByPhone("13800000603");
        String uid = String.valueOf(sdk.getUserManager().getUserBean().getUserId());
        AuthManager.getInstance().verifyInit(activity);
        // A 16-year-old, so the monthly pay limit applies once anti-addiction is on.
        AuthManager.getInstance().registLogin("minor" + uid, 16, "李四", id(16));
        AuthManager.getInstance().setAntiAdiction(true);
        sdk.startPay(activity, bean("180.02"), cb); // 18002 fen of the 20000 a 16-year-old may pay a month
        // The allowed order opens a page; clearing it leaves the later checks to see only what
        // follows.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        shadowOf(activity).clearNextStartedActivities();
        // The order list checked below has no 19.99 entry, so this pay must be refused before any
        // order is created.
        sdk.startPay(activity, bean("19.99"), cb); // 1999 fen, over the limit
        AuthManager.getInstance().setAntiAdiction(false);
        // With the check off, -1 reaches the server as an order, and the wait below expects the
        // create_gameorderid_fail toast.
        sdk.startPay(activity, bean("-1"), cb);
        String fail = activity.getString(R.string.create_gameorderid_fail);
        waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList("180.02", "-1"), server.requests("/games/order/create").stream()
                .filter(m -> uid.equals(m.get("userId"))).map(m -> m.get("money")).collect(toList()));
        // Hands the SDK handler an order reply that came from no startPay request; the test
        // expects the gameorderid_is_error toast rather than a pay page.
        Message.obtain(sdk.getmHandler(), 46, "{\"code\":200,\"error_msg\":\"\",\"data\":{\"transactionId\":\"T1\"}}")
                .sendToTarget();
        waitUntil(() -> activity.getString(R.string.gameorderid_is_error).equals(ShadowToast.getTextOfLatestToast()));
        // Neither the refused orders nor the injected reply may start a page or reach a pay
        // callback.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(calls.toString().contains("pay"));
    }
}
