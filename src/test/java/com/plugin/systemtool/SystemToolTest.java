/*
 * Checks SystemTool's static device queries under Robolectric in one test. It launches the game
 * activity through Device, seeds the telephony, Android ID, memory and process shadows, then
 * asserts each answer, the background-process kill and the restart intent. Each value is seeded
 * before the call that reads it.
 */
package com.plugin.systemtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.permisson.Permissions;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemToolTest {

    @Test
    public void deviceInfoAnswersFromTheDevice() throws Exception {
        GamePlayerActivity game = Device.launch();
        // READ_PHONE_STATE is granted before anything else, so the IMEI query under test is
        // allowed to read the device ID.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setSimOperator("46001");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");

        assertEquals("1.0.0", SystemTool.getAppVersion());
        assertEquals(Build.VERSION.RELEASE, SystemTool.getOSVersion());
        assertEquals(Build.MODEL, SystemTool.getMobileModel());
        assertEquals(Build.BRAND, SystemTool.getMobileBrand());
        assertEquals("a1b2c3d4e5f60708", SystemTool.getProductId());
        assertEquals("a1b2c3d4e5f60708", SystemTool.getAndroidID());
        // The seeded SIM operator code is expected to come back as this provider name.
        assertEquals("China UniCom", SystemTool.getProvidersName());
        assertEquals("356938035643809", SystemTool.GetImei());
        assertEquals("com.game.player", SystemTool.GetPackageName());
        // The device ID must parse as a UUID whose high 64 bits equal the Android ID's
        // String.hashCode. The int hash is widened to long for the comparison, so a negative hash
        // must appear sign-extended.
        UUID id = UUID.fromString(SystemTool.GetDeviceID());
        assertEquals("a1b2c3d4e5f60708".hashCode(), id.getMostSignificantBits());
        assertTrue(SystemTool.isNetworkConnected());
        // Network type and memory sizes depend on the host, so only a known label and the
        // max-versus-total order are checked.
        assertTrue(List.of("wifi", "GPRS", "unknown").contains(SystemTool.getNetType()));
        assertTrue(SystemTool.getMaxMemOfApp() >= SystemTool.getTotalMemOfApp());

        ActivityManager manager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf(manager).setMemoryInfo(memory);
        assertEquals(123456789L, SystemTool.getAvailMemory());
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pkgList = new String[] {"com.other.game"};
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(List.of(background));
        // The shadow records the package passed to killBackgroundProcesses. With one cached
        // process for com.other.game, clearMemory must name exactly that package.
        SystemTool.clearMemory();
        assertEquals("com.other.game", shadowOf(manager).getBackgroundPackage());

        // The restart is read from the shadow's queue of started activities. It must target
        // Permissions and carry FLAG_ACTIVITY_CLEAR_TOP.
        SystemTool.RestartApp();
        Intent restart = shadowOf(game).getNextStartedActivity();
        assertEquals(Permissions.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
