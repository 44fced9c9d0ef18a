/*
 * Tests the account flows of LufyUser against the local LufyServer that LufyTestBase starts for
 * each test. The flows covered are channel login, cancel and server failure, account switch and
 * logout, role records with the level-up flag, and the online reports that loginServer schedules.
 * Each test calls start() before anything else, so the SDK is initialised with its permissions
 * held. Callbacks the game heard are taken with await, matched by prefix and removed once taken.
 * Requests the server received are read with server.requests, which reads them at once, or with
 * recorded, which waits until at least one exists.
 */
package com.galdarix.lufy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.service.OnlineService;
import com.galdarix.lufy.sdk.user.LufyUser;
import com.galdarix.lufy.sdk.user.LufyUserInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class LufyAccountTest extends LufyTestBase {

    @Test
    public void loginEndsWithServerTokenAndFailuresReachGame() {
        start();
        String token = login();
        // The server is new for each test, so index 0 is the auth request made by the login just
        // above.
        Map<String, String> auth = server.requests("auth").get(0);
        assertEquals(auth.get("token"), token);
        // The uid comes from the channel's login; the test checks only its prefix.
        assertTrue(auth.get("uid").startsWith("qk_"));

        // The channel's cancel is fired directly on its notifier. The game then hears code 0, and
        // the prefix "login 0" cannot match "loginSuccess …" because of the space and code after
        // "login".
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        await("login 0");

        server.stop();          // the server can't verify the channel login
        LufyUser.getInstance().login();
        // The channel login is sent to the stopped server for verification, so the game gets code
        // -1.
        await("login -1");
        // A token existed from the first login, so this asserts that a failed login leaves the SDK
        // with no token.
        assertNull(LufySDK.getInstance().getSdkToken());
    }

    @Test
    public void switchAndLogoutEndInLogoutFinished() {
        start();
        String firstToken = login();
        // switchLogin first ends the current session, which the game hears as a logout before any
        // channel screen answers.
        LufyUser.getInstance().switchLogin();
        await("logout");

        UserInfo other = new UserInfo();    // the player switches account in the channel's screens
        other.setUID("qk_other");
        other.setToken("channel-token-2");
        // A successful channel switch gives a second logout, then a switchSuccess carrying the
        // server token from the second auth request.
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(other);
        await("logout");
        // The prefix is cut off to leave only the token, e.g. "switchSuccess abc" gives "abc".
        String switched = await("switchSuccess ").substring("switchSuccess ".length());
        assertEquals(server.requests("auth").get(1).get("token"), switched);
        assertFalse(switched.equals(firstToken));

        LufyUser.getInstance().logout();
        await("logout");
        // The logout request carries the switched token, which shows the SDK replaced the first
        // token when the switch succeeded.
        assertEquals(switched, recorded("logout").get(0).get("token"));
    }

    @Test
    public void rolesAreRecordedLevelUpOnlyWithItsFlag() {
        start();
        login();
        LufyUserInfo role = role();
        // This static flag decides whether roleLevelUp reports to the server. The test sets it
        // explicitly in both directions rather than relying on its current value.
        LufyAppFetcher.isUpgradeLogNeeded = false;
        LufyUser.getInstance().roleLevelUp(role);
        LufyUser.getInstance().createRole(role);
        // createRole marks the role as created on the channel's User and leaves the party name as
        // an empty string.
        assertTrue(User.getInstance().isRoleCreated());
        assertEquals("", User.getInstance().getGameRoleInfo().getPartyName());
        LufyUser.getInstance().loginRole(role);
        // loginRole clears the created mark that createRole set.
        assertFalse(User.getInstance().isRoleCreated());
        assertEquals("r1", recorded("role/create").get(0).get("roleId"));
        assertEquals("3", recorded("role/login").get(0).get("roleLevel"));
        // server.requests is read at once rather than through recorded, which would wait up to 20
        // s for a request that should never come.
        assertTrue(server.requests("role/levelup").isEmpty());

        LufyAppFetcher.isUpgradeLogNeeded = true;
        role.setRoleLevel("4");
        LufyUser.getInstance().roleLevelUp(role);
        assertEquals("4", recorded("role/levelup").get(0).get("roleLevel"));
        // serverId 7 and the new level 4 come from role() and the setRoleLevel call just above.
        assertEquals("7", server.requests("role/levelup").get(0).get("serverId"));
        assertEquals("4", User.getInstance().getGameRoleInfo().getGameUserLevel());
    }

    @Test
    public void loginServerStartsOnlineReports() {
        start();
        String token = login();
        // loginServer schedules a repeating alarm every 300000 ms (five minutes) whose
        // PendingIntent starts OnlineService.
        LufyUser.getInstance().loginServer(7, "s7");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(300000, alarm.getIntervalMs());
        // The alarm's saved intent is used to create and start OnlineService by hand, the way the
        // alarm would start it, so the online report is sent now.
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(OnlineService.class, start).create().startCommand(0, 1);
        Map<String, String> online = recorded("online").get(0);
        assertEquals(token, online.get("token"));
        assertEquals("7", online.get("serverId"));

        LufyUser.getInstance().logout();
        // logout cancels the online alarm, so the AlarmManager shadow holds none.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
