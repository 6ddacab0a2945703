/*
 * Drives FitfunSDK login in a launched game. showLogin opens the LoginSelect dialog, a button
 * starts a guest or platform login against the local server, and the outcome arrives as a
 * LoginObj.OnLogin(...) message. An account with several roles opens merge_Activity to pick one,
 * and switchAccount logs out with a ledouApi.OnLogoutGame message. Exit, user info, config getters
 * and the refusal paths are checked as well. Setup grants READ_PHONE_STATE, selects server "1",
 * clears the static login dialog and drains messages, so each test starts from the same state.
 */
package com.plugin.fitfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.dorlavik.login.LoginSelect;
import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.fitfun.activity.merge_Activity;
import com.plugin.fitfun.adapter.mergeInterfaceAdapter;
import com.plugin.fitfun.bean.mergeData;
import com.plugin.permisson.insidePermission;
import com.sdk.fitfun.FitfunLove;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private GamePlayerActivity game;

    @Before
    public void launch() throws Exception {
        game = Device.launch();
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        FitfunSDK.SetServerID("1");
        FitfunLove.merge_logindialog = null; // the process-wide dialog of an earlier test's activity
        Device.sent();
    }

    /**
     * Fails unless the newest dialog after showLogin is a LoginSelect.
     */
    private Dialog showLogin() {
        FitfunSDK.showLogin("", "LoginObj", "OnLogin");
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof LoginSelect);
        return select;
    }

    /**
     * Views are found by their resource name through getIdentifier and then clicked.
     */
    private void click(Dialog dialog, String id) {
        dialog.findViewById(game.getResources().getIdentifier(id, "id", game.getPackageName())).performClick();
    }

    /**
     * Keeps idling the main looper and gathering messages for up to 10 seconds until at least
     * count have arrived. With count 0 it returns at once with whatever was pending, and after the
     * deadline it returns fewer, leaving the caller's assertions to fail.
     */
    private List<String> awaitMessages(int count) {
        List<String> sent = Device.sent();
        long deadline = System.currentTimeMillis() + 10000;
        while (sent.size() < count && System.currentTimeMillis() < deadline) {
            Device.idle();
            sent.addAll(Device.sent());
        }
        return sent;
    }

    @Test
    public void guestLoginReachesTheGame() {
        Dialog select = showLogin();
        // Pressing back must not dismiss the login choice.
        select.onBackPressed();
        assertTrue(select.isShowing());
        assertEquals("Play as guest", ((TextView) select.findViewById(
                game.getResources().getIdentifier("guest_button", "id", game.getPackageName()))).getText().toString());
        click(select, "guest_button");
        Device.idle();
        // A progress dialog is shown while the login is verified with the server.
        assertEquals("Verifying login...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<String> sent = awaitMessages(1);
        assertEquals(1, sent.size());
        // Strips the call wrapper and splits the arguments. There are four fields: the server id
        // comes first, and the last field, which the role test shows to be the chosen role id, is
        // 0 for a guest.
        String[] ids = sent.get(0).replaceAll("^LoginObj\\.OnLogin\\((.*)\\)$", "$1").split(",");
        assertEquals(4, ids.length);
        assertEquals("1", ids[0]);
        assertEquals("0", ids[3]);
    }

    @Test
    public void severalRolesOpenTheChoiceAndTheTappedRoleLogsIn() {
        Dialog select = showLogin();
        // The Facebook user signed in here is one that the local server answers with three roles,
        // as the list size below shows.
        ShareSDK.getPlatform(Facebook.NAME).nameSignInUser("fb-1002");
        click(select, "facebook_button");

        // The login reply arrives asynchronously, so the test idles until the role list activity
        // has been started.
        Device.idleUntil("the role list", () -> shadowOf(game).peekNextStartedActivity() != null);
        merge_Activity roles = Device.next(game, merge_Activity.class);
        ViewGroup list = roles.findViewById(roles.getResources().getIdentifier("merge_list", "id", roles.getPackageName()));
        assertEquals(3, list.getChildCount());
        assertEquals("Mage", ((TextView) list.getChildAt(1).findViewById(
                roles.getResources().getIdentifier("name", "id", roles.getPackageName()))).getText().toString());
        list.getChildAt(1).performClick();
        // The adapter's isClicks marks only the tapped row.
        assertEquals(List.of(false, true, false), mergeInterfaceAdapter.isClicks);

        roles.findViewById(roles.getResources().getIdentifier("merge_login", "id", roles.getPackageName())).performClick();
        assertTrue(roles.isFinishing());
        // The tapped row's role id is kept in the mergeData singleton and is sent as the last
        // field of the login message.
        assertEquals("20003", mergeData.getInstance().getRoleId());
        List<String> sent = awaitMessages(1);
        // Expects server 1, a word-character id, a token that may contain dashes, and role 20003.
        assertTrue(sent.get(0), sent.get(0).matches("LoginObj\\.OnLogin\\(1,\\w+,[-\\w]+,20003\\)"));

        // one role logs in with it, without the list
        FitfunSDK.switchAccount("", "LoginObj", "OnLogin");
        Dialog again = showLogin();
        ShareSDK.getPlatform(GooglePlus.NAME).nameSignInUser("g-2001");
        click(again, "google_button");
        // Two messages are awaited: the logout from switchAccount and the new login, which carries
        // the single role 30001.
        assertTrue(awaitMessages(2).stream().anyMatch(m -> m.endsWith(",30001)")));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void returnClosesTheRoleList() {
        // The lists are static and index-aligned, one entry per role, so they are cleared and then
        // filled with exactly one role.
        merge_Activity.id.clear();
        merge_Activity.name.clear();
        merge_Activity.grade.clear();
        merge_Activity.sex.clear();
        merge_Activity.id.add("1");
        merge_Activity.name.add("Knight");
        merge_Activity.grade.add("3");
        merge_Activity.sex.add("男");
        merge_Activity roles = org.robolectric.Robolectric.buildActivity(merge_Activity.class,
                new Intent(game, merge_Activity.class)).setup().get();
        roles.findViewById(roles.getResources().getIdentifier("merge_return", "id", roles.getPackageName())).performClick();
        assertTrue(roles.isFinishing());
        // Leaving through return sends nothing to the game.
        assertTrue(Device.sent().isEmpty());
    }

    @Test
    public void switchAccountLogsOutAndTheNextLoginIsFresh() {
        click(showLogin(), "guest_button");
        assertEquals(1, awaitMessages(1).size());

        FitfunSDK.switchAccount("", "LoginObj", "OnLogin");
        // After a login, switchAccount reports a logout before any new login is shown.
        assertEquals(List.of("ledouApi.OnLogoutGame(1)"), awaitMessages(1));
        click(showLogin(), "guest_button");
        List<String> sent = awaitMessages(1);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("LoginObj.OnLogin(1,"));
    }

    @Test
    public void exitAndUserInfoAnswerFromTheInstanceAndTheConfig() {
        FitfunSDK.exit("ExitObj", "OnExit");
        assertEquals(List.of("ExitObj.OnExit()"), awaitMessages(1));
        assertTrue(FitfunSDK.updateUserInfo(FitfunSDK.USER_INFO_NAME, "Knight"));
        assertEquals("Knight", FitfunSDK.getInstance().getUserInfo(FitfunSDK.USER_INFO_NAME));
        assertEquals("AND_10000001", FitfunSDK.getCurChannelId());
        assertEquals("game-app-key", FitfunSDK.getAppKey());
        assertEquals("game-app-secret", FitfunSDK.getAppSecrect());
        // exitApp finishes the game activity.
        FitfunSDK.exitApp();
        assertTrue(game.isFinishing());
    }

    @Test
    public void loginErrorPaths() {
        // An empty server id stops the login with a toast, before any dialog is shown.
        FitfunSDK.SetServerID("");
        FitfunSDK.showLogin("", "LoginObj", "OnLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Choose a server", ShadowToast.getTextOfLatestToast());

        FitfunSDK.SetServerID("1");
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is removed here and restored after the check, so the later steps can
        // reach the server again.
        shadowOf(cm).setActiveNetworkInfo(null);
        FitfunSDK.showLogin("", "LoginObj", "OnLogin");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No network connection, please check your network", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // With the permission denied, login goes through insidePermission. That activity explains
        // the need in a dialog, and its positive button requests READ_PHONE_STATE.
        shadowOf(game.getApplication()).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        FitfunSDK.showLogin("", "LoginObj", "OnLogin");
        insidePermission ask = Device.next(game, insidePermission.class);
        assertEquals("The game needs access to your phone . \nto work properly. Please allow it.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE,
                shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Server 9 is refused by the local server with a toast, and no OnLogin message is sent.
        FitfunSDK.SetServerID("9");
        click(showLogin(), "guest_button");
        Device.idleUntil("the refusal", () -> "server 9 is not hosted here".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(awaitMessages(0).stream().anyMatch(m -> m.startsWith("LoginObj")));

        // With the server stopped, the request fails. The test waits for the login progress dialog
        // to close and checks that no OnLogin message follows.
        Device.stopServer();
        click(showLogin(), "guest_button");
        Device.idle();
        Device.idleUntil("the failed request's end", () -> !FitfunLove.merge_logindialog.isShowing());
        assertFalse(awaitMessages(0).stream().anyMatch(m -> m.startsWith("LoginObj")));
    }
}
