/*
 * Runs the example game activity through the whole flow and checks the ordered lines it prints for
 * each callback. Payment completes by marking the order's transaction as paid on the server, then
 * handing the pay page's result URL to its WebViewClient.
 */
package com.landeza.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.landeza.sdk.account.PayWebActivity;
import com.landeza.sdk.example.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Runs the example game: phone-code login, role, a paid order, exit. */
public class ExampleRunTest extends SdkTestBase {

    @Test
    public void exampleGamePrintsEachCallback() throws Exception {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Makes the test's helpers, such as enterPhoneCode, act on the game activity.
        activity = game;
        waitUntil(() -> game.lines.contains("init ok"));
        shadowOf(Looper.getMainLooper()).idle();
        enterPhoneCode("13800009901");
        waitUntil(() -> game.lines.contains("role bound"));
        String token = sdk.getUserInfo().getToken();
        while (shadowOf(game).getNextStartedActivity() != null) ; // the permission request
        game.pay("6");
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The transaction id is read from the url extra of the intent that opens the pay page.
        String tid = Uri.parse(intent.getStringExtra("url")).getQueryParameter("transactionId");
        server.markPaid(tid);
        WebView web = Robolectric.buildActivity(PayWebActivity.class, intent).setup().get().findViewById(R.id.zy_web_view);
        // Calling shouldOverrideUrlLoading with the result URL acts as if the page had gone there,
        // and this leads to pay ok.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                sdk.getPropertiesBean().getUrl() + "order/result?transactionId=" + tid);
        waitUntil(() -> game.lines.contains("pay ok"));
        game.exit();
        waitUntil(() -> game.lines.contains("logged out"));
        // Exact order. The login line carries the token read right after login.
        assertEquals(asList("init ok", "login ok, token " + token, "role bound", "pay ok", "logged out"), game.lines);
    }
}
