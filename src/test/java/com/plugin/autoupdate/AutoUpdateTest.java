package com.plugin.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    /**
     * Files written by serve are expected at this address, and result URLs are built from it.
     */
    private static final String DOWNLOAD = "http://localhost:8180/";
    private GamePlayerActivity game;

    @Before
    public void launch() throws Exception {
        game = Device.launch();
        // Drains the messages sent during launch, so later calls to sent return only what the test
        // caused.
        Device.sent();
    }

    /**
     * A seeded Random makes the contents the same on every run, and different seeds give different
     * files.
     */
    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /**
     * Creates any missing parent directories and returns the file so a test can read its length.
     */
    private static File serve(String path, byte[] data) throws Exception {
        File file = new File(Device.WWW, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Waits at most 10 seconds for the thread and does not stop it after that. The idle afterwards
     * delivers messages posted to the main looper before they are collected.
     */
    private List<String> run(Thread thread) throws Exception {
        thread.start();
        thread.join(10000);
        Device.idle();
        return Device.sent();
    }

    /**
     * A check must produce exactly one message, which is returned for comparison.
     */
    private String check(String version) throws Exception {
        List<String> sent = run(new CheckThread("", DOWNLOAD, version));
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void newerVersionIsFoundWithItsSize() throws Exception {
        File apk = serve("apk/1.2/1_2_0.apk", bytes(3000, 1));
        // The result lists the kind, the served file's size in bytes and its full URL, joined by
        // '&'.
        assertEquals("CAutoUpdate.CheckResult(full&" + apk.length() + "&" + DOWNLOAD + "apk/1.2/1_2_0.apk)", check("1.2.0"));
    }

    @Test
    public void versionComparison() throws Exception {
        assertEquals("CAutoUpdate.UpdateFinish(0)", check("1.0.0"));
        assertEquals("CAutoUpdate.UpdateFinish(1)", check("0.9.9"));
        // An empty version and a two-part version are reported as errors, each with its own code,
        // instead of being compared.
        assertEquals("CAutoUpdate.UpdateError(1)", check(""));
        assertEquals("CAutoUpdate.UpdateError(4)", check("1.1"));
        assertEquals("CAutoUpdate.UpdateError(5)", check("9.0.0"));
    }

    /**
     * Skips started activities until it reaches the one with request code 4, which the installer
     * start uses. It returns null if there is none.
     */
    private ShadowActivity.IntentForResult installer() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null && started.requestCode != 4) {
            // the launcher's start of the game activity
        }
        return started;
    }

    @Test
    public void fullPackageIsDownloadedThenInstalled() throws Exception {
        byte[] apk = bytes(50000, 2);
        serve("apk/1.2/1_2_0.apk", apk);
        File temp = new File(game.getCacheDir(), "update/new.apk");
        List<String> sent = run(new UpdateThread(DOWNLOAD + "apk/1.2/1_2_0.apk", "full", temp.getPath()));
        // Progress comes first, and the last two messages are progress 1.0 and then
        // WaitforInstall, so completion is reported before the install is awaited.
        assertTrue(sent.toString(), sent.get(0).startsWith("CAutoUpdate.DownloadProgress("));
        assertEquals("CAutoUpdate.DownloadProgress(1.0)", sent.get(sent.size() - 2));
        assertEquals("CAutoUpdate.WaitforInstall()", sent.get(sent.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));

        ShadowActivity.IntentForResult install = installer();
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals(Uri.fromFile(temp), install.intent.getData());
        // Cancelling the installer is reported as UpdateError(8) once the result is delivered and
        // the looper has idled.
        shadowOf(game).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        Device.idle();
        assertEquals(List.of("CAutoUpdate.UpdateError(8)"), Device.sent());
    }

    @Test
    public void patchIsAppliedToTheInstalledApk() throws Exception {
        byte[] installed = bytes(40000, 3);
        // The next version equals the installed bytes except bytes 1000 to 1499, so the patch is
        // valid only against the installed file.
        byte[] next = installed.clone();
        System.arraycopy(bytes(500, 4), 0, next, 1000, 500);
        File source = new File(game.getCacheDir(), "installed/base.apk");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), installed);
        // Points the package's sourceDir at the fake installed APK, so UpdateThread reads that
        // file as the base for the patch.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.sourceDir =
                source.getPath();
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a bsdiff patch that turns installed into next.
        Diff.diff(installed, next, patch);
        serve("update/1.2/1_0_0-1_2_0.patch", patch.toByteArray());

        File temp = new File(game.getCacheDir(), "update/patched.apk");
        List<String> sent = run(new UpdateThread(DOWNLOAD + "update/1.2/1_0_0-1_2_0.patch", "update", temp.getPath()));
        assertEquals("CAutoUpdate.WaitforInstall()", sent.get(sent.size() - 1));
        // The patched output matches next byte for byte, which shows the patch was applied to the
        // file at sourceDir.
        assertArrayEquals(next, Files.readAllBytes(temp.toPath()));
        assertEquals(4, installer().requestCode);
    }

    @Test
    public void failedDownloadAndBadPatchAreReported() throws Exception {
        File temp = new File(game.getCacheDir(), "update/none.apk");
        // A URL with no file behind it gives only UpdateError(5), with no progress messages.
        assertEquals(List.of("CAutoUpdate.UpdateError(5)"), run(new UpdateThread(DOWNLOAD + "apk/7.0/7_0_0.apk", "full", temp.getPath())));

        // Random bytes are not a valid patch, so the run ends with UpdateError(6) after whatever
        // download progress came first.
        serve("update/1.2/broken.patch", bytes(300, 5));
        List<String> sent = run(new UpdateThread(DOWNLOAD + "update/1.2/broken.patch", "update", temp.getPath()));
        assertEquals("CAutoUpdate.UpdateError(6)", sent.get(sent.size() - 1));
    }
}
