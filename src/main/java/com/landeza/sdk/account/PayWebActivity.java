/*
 * Payment flow built around one WebView, with its outcome settled in one place. Navigation to any
 * URL containing order/result is intercepted and fetched with GET, and the JSON reply decides paid
 * or not. The done flag lets only the first of the result reply, a network failure or the back key
 * reach the game, after which the activity finishes.
 */
package com.landeza.sdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeza.sdk.api.MainThreadCallback;
import com.landeza.sdk.callbacK.PayCallBack;
import com.landeza.sdk.manager.SDKGamesManager;
import com.landeza.sdk.utils.string.ResourceUtil;
import com.zenvario.sdk.manager.HttpConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页: 打开 intent 的 url; 页面跳到支付结果 (order/result) 时查询结果, 以 PayCallBack 通知游戏后关闭。
 * 返回键算支付失败。
 */
public class PayWebActivity extends Activity {

    /**
     * Set by the first end call; later calls return at once.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setId(ResourceUtil.getId(this, "zy_web_view"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the result page itself; the SDK
                // fetches that URL instead.
                if (url.contains("order/result")) {
                    checkResult(url);
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void checkResult(String url) {
        // MainThreadCallback posts the outcome to the main thread, so end and finish run on the UI
        // thread.
        HttpConnectionUtil.asyncConnect(url, null, HttpConnectionUtil.HttpMethod.GET, null, new MainThreadCallback() {
            @Override
            protected void onReply(String content) {
                boolean paid = false;
                try {
                    // Paid only when data.status is exactly "paid". A missing data object throws
                    // JSONException and leaves paid false, like any other status.
                    paid = "paid".equals(new JSONObject(content).getJSONObject("data").optString("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                end(paid);
            }

            @Override
            protected void onFailure() {
                end(false);
            }
        });
    }

    /**
     * 只通知一次。
     */
    private void end(boolean paid) {
        if (done) {
            return;
        }
        done = true;
        PayCallBack payCallBack = SDKGamesManager.getInstance().getSdkManager().getPayCallBack();
        if (paid) {
            payCallBack.paySuccess();
        } else {
            payCallBack.payFail();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity finishes through end, and the game hears payFail.
        end(false);
    }
}
