package com.game.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.myandroid.utils.initDialog;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permisson.Permissions;
import com.sdk.fitfun.FitfunLove;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherAsksForStorageWithDownloadedTextsThenOpensTheGame() throws Exception {
        Device.server();
        Permissions launcher = Robolectric.buildActivity(Permissions.class).create().get();
        // The launcher opens with the non-cancelable initDialog before anything else.
        assertTrue(ShadowDialog.getLatestDialog() instanceof initDialog);

        // initDialog is a ProgressDialog and so also an AlertDialog, so the wait ends only when a
        // later AlertDialog replaces it.
        Device.idleUntil("the storage explanation", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof initDialog));
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        // Checked against fixed English text rather than app resources, so it confirms that the
        // served texts were used.
        assertEquals("Permission needed", shadowOf(explain).getTitle().toString());
        assertTrue(shadowOf(explain).getMessage().toString().startsWith("The game needs access to your storage"));

        // Makes the framework report that a rationale should be shown, which sends the launcher to
        // its rationale dialog after the first click.
        shadowOf(launcher.getPackageManager()).setShouldShowRequestPermissionRationale(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, true);
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Please allow storage access"));
        // Back must leave the rationale showing; only its positive button moves on.
        rationale.onBackPressed();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself, so the grant is fed back to
        // the launcher directly.
        launcher.onRequestPermissionsResult(1, shadowOf(launcher).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Device.next fails unless the launcher's last started intent targets GamePlayerActivity,
        // and then builds that activity from it.
        GamePlayerActivity game = Device.next(launcher, GamePlayerActivity.class);
        // The game activity shows a splash first, so the SDK hookup is waited for rather than
        // checked at once.
        Device.idleUntil("FitfunSDK.initial after the splash", () -> FitfunSDK.getInstance().getGameActivity() == game);
        assertTrue(FitfunSDK.getInstance() instanceof FitfunLove);
        assertEquals("https://localhost:8443/webservice/visitor.fhtml",
                FitfunSDK.getSDKURL("https://%s/webservice/visitor.fhtml"));
    }

    @Test
    public void unreachableLanguageServerShowsTheStartMessage() throws Exception {
        // With no server running, the language request fails, and that failure is what brings up
        // the start message.
        Device.stopServer();
        try {
            Robolectric.buildActivity(Permissions.class).create().get();
            Device.idleUntil("the error dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof initDialog));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(Device.string("start_message"), shadowOf(error).getMessage().toString());
            assertEquals(Device.string("start_confirm"), error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            assertNotNull(Device.server());
        }
    }
}
