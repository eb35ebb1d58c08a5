/*
 * Robolectric tests for what follows a phone-code login: role binding and game-info submission,
 * logout, account switching, reading the player's data, tearing the SDK down and event reports.
 * Each test logs in with its own phone number, calls the SDK, then waits on the callback names
 * collected in calls and on the request parameters the server recorded for each path. Most checks
 * compare the userId sent to the server with the logged-in player's id.
 */
package com.landeza.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landeza.sdk.bean.User;
import com.landeza.sdk.bean.UserInfoBean;
import com.landeza.sdk.manager.SDKGamesManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class AccountTest extends SdkTestBase {

    /**
     * Gives the parameters of the newest request recorded for the path. It throws
     * IndexOutOfBoundsException if no request was sent yet, so call it only after waiting for the
     * matching callback.
     */
    private Map<String, String> last(String path) {
        List<Map<String, String>> l = server.requests(path);
        return l.get(l.size() - 1);
    }

    /**
     * The player's id as a string, the form in which it appears in request parameters.
     */
    private String uid() {
        return String.valueOf(sdk.getUserManager().getUserBean().getUserId());
    }

    @Test
    public void bindAndSubmitEndInBindSuccessErrorsInBindFail() throws Exception {
        loginByPhone("13800000501");
        String uid = uid();
        sdk.bindZone(cb, "s1", "r1", "hero");
        waitUntil(() -> calls.contains("bindSuccess"));
        assertEquals(uid, last("/games/role/bind").get("userId"));
        sdk.submitGameUserInfo(cb, "s1", "r1", "hero", "10", "2", "100", "guild", "zone1", 1700000000);
        // lastIndexOf greater than indexOf means bindSuccess now appears at least twice, so the
        // submit gave its own success and the earlier bind's entry is not counted again.
        waitUntil(() -> calls.lastIndexOf("bindSuccess") > calls.indexOf("bindSuccess"));
        assertEquals("zone1", last("/games/role/submit").get("serverName"));
        // An empty first argument makes the submit end in bindFail.
        sdk.submitGameUserInfo(cb, "", "r1", "hero", "10", "2", "100", "guild", "zone1", 0);
        waitUntil(() -> calls.contains("bindFail"));
        calls.clear();
        // Nothing listens on port 1, so the connection fails and bindZone reports bindFail.
        sdk.getPropertiesBean().setUrl("http://127.0.0.1:1/games/");
        sdk.bindZone(cb, "s1", "r1", "hero");
        waitUntil(() -> calls.contains("bindFail"));
    }

    @Test
    public void logoutSendsOnlineTimeAndForgetsPlayer() throws Exception {
        loginByPhone("13800000502");
        String uid = uid();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The floating logo is the ImageView added last to the decor view. It is taken before
        // logout so its visibility can be checked afterwards.
        waitUntil(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ImageView);
        View logo = decor.getChildAt(decor.getChildCount() - 1);
        sdk.logout(cb);
        waitUntil(() -> calls.contains("closePrograme"));
        assertEquals(uid, last("/games/user/logout").get("userId"));
        assertTrue(Integer.parseInt(last("/games/user/logout").get("onlineTime")) >= 0);
        assertNull(sdk.getUserManager().getUserBean());
        assertFalse(sdk.getGameBarManager().isLogin());
        // Drains the main looper first, so the GONE check comes after any queued UI work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, logo.getVisibility());
    }

    @Test
    public void switchAccountEndsInOnSwitchAccount() throws Exception {
        loginByPhone("13800000503");
        String uid = uid();
        sdk.switchAccount(cb);
        waitUntil(() -> calls.contains("onSwitchAccount"));
        assertEquals(uid, last("/games/user/logout").get("userId"));
        // Switching sends the same logout request but reports onSwitchAccount, not closePrograme.
        assertFalse(calls.contains("closePrograme"));
        assertNull(sdk.getUserManager().getUserBean());
    }

    @Test
    public void getUserInfoGivesIdThirdPartyIdAndToken() throws Exception {
        // Before any login there is no player, so getUserInfo gives null.
        assertNull(sdk.getUserInfo());
        String token = loginByPhone("13800000504");
        UserInfoBean bean = sdk.getUserManager().getUserBean();
        User user = sdk.getUserInfo();
        assertEquals(bean.getUserId(), user.getUserId());
        assertTrue(user.getUserId() > 0);
        assertEquals(bean.getThirdPartyId(), user.getThirdPartyId());
        assertEquals(token, user.getToken());
    }

    @Test
    public void destroySdkDropsListenerPlayerBannerAndDatabase() throws Exception {
        loginByPhone("13800000505");
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // The login banner is its own window, found by its text_name view.
        assertTrue(wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.text_name) != null));
        SQLiteDatabase db = sdk.getDbHelper().getReadableDatabase();
        // Showing the login sets the static callbacks, so destroySDK is seen clearing a value that
        // was not null.
        sdk.showLogin(cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SDKGamesManager.sdkCallbacks);
        sdk.destroySDK();
        assertNull(SDKGamesManager.sdkCallbacks);
        assertNull(sdk.getUserManager().getUserBean());
        assertFalse(wm.getViews().stream().anyMatch(v -> v.findViewById(R.id.text_name) != null));
        assertFalse(db.isOpen());
    }

    @Test
    public void loginEventsReachServer() throws Exception {
        // Reports are counted before the login, so only the ones this login sent are searched for
        // openLogin.
        int n = server.requests("/games/event/report").size();
        loginByPhone("13800000506");
        String uid = uid();
        waitUntil(() -> server.requests("/games/event/report").stream()
                .anyMatch(m -> "loginSuccess".equals(m.get("event")) && uid.equals(m.get("userId"))));
        List<Map<String, String>> l = server.requests("/games/event/report");
        assertTrue(l.subList(n, l.size()).stream().anyMatch(m -> "openLogin".equals(m.get("event"))));
        // 10001 is the app id the SDK runs with in these tests.
        assertEquals("10001", last("/games/event/report").get("appId"));
    }
}
