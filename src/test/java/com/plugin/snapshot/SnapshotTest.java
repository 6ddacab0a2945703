/*
 * Tests the Snapshot plugin (system camera, album pick, clipping, the custom camera used when
 * memory is low) and the Recorder. Each Snapshot call starts an activity for a result. The test
 * answers through receiveResult, idles, and reads messages such as SnapObj.OnConfirm(path). Setup
 * registers MediaProvider under the media store authority, sets available memory to 512 MiB so the
 * system camera is chosen, and drains messages.
 */
package com.plugin.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.permisson.insidePermission;
import com.plugin.recorder.Recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {
    private GamePlayerActivity game;
    private File dir;

    /** The device's media provider, as far as a camera intent's file Uri needs it (scanned, kept as it is), with a row that has no file. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {"title"});
            rows.addRow(new Object[] {"shared album"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void launch() throws Exception {
        game = Device.launch();
        // Registers the provider so that media store calls in the code under test reach
        // MediaProvider instead of failing.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        dir = new File(game.getCacheDir(), "photos");
        setAvailMemory(512L * 1024 * 1024);
        Device.sent();
    }

    /**
     * Snapshot reads this value through ActivityManager, and in the custom-camera test 50 MiB
     * makes it choose CustomCamera.
     */
    private void setAvailMemory(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Encodes a blank bitmap of the given size as a JPEG at quality 90, so tests can control the
     * image size.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Skips started activities with a negative request code and returns the first one with a code
     * of 0 or more, or null.
     */
    private ShadowActivity.IntentForResult startedForResult() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(game).getNextStartedActivityForResult()) != null && started.requestCode < 0) {
            // the launcher's start of the game activity
        }
        return started;
    }

    /**
     * Idles five times so that callbacks posted while handling the result all run before the
     * messages are collected.
     */
    private List<String> answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(game).receiveResult(started.intent, resultCode, data);
        for (int i = 0; i < 5; i++) {
            Device.idle();
        }
        return Device.sent();
    }

    @Test
    public void cameraAsksForPermissionThenPhotoIsScaledAndConfirmed() throws Exception {
        File photo = new File(dir, "shot.jpg");
        // Without the CAMERA permission, only insidePermission is started, and the call then
        // answers OnCancel().
        Snapshot.SnapShotCamera(photo.getPath(), "SnapObj", "OnCancel", "OnConfirm", "true");
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null; ) {
            started.add(String.valueOf(intent.getComponent()) + " " + intent.getAction());
        }
        assertEquals(List.of(new ComponentName(game, insidePermission.class) + " null"), started);
        Device.idle();
        assertEquals(List.of("SnapObj.OnCancel()"), Device.sent());

        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Snapshot.SnapShotCamera(photo.getPath(), "SnapObj", "OnCancel", "OnConfirm", "true");
        ShadowActivity.IntentForResult camera = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // The photo is written before the result is delivered, standing in for what the camera
        // would save at EXTRA_OUTPUT.
        write(photo, jpeg(1280, 960));
        assertEquals(List.of("SnapObj.OnConfirm(" + photo.getPath() + ")"), answer(camera, Activity.RESULT_OK, null));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // The 1280 by 960 photo is rewritten in place at half size, 640 by 480.
        assertEquals(640, size.outWidth);
        assertEquals(480, size.outHeight);

        Snapshot.SnapShotCamera(photo.getPath(), "SnapObj", "OnCancel", "OnConfirm", "true");
        // A cancelled camera answers OnCancel(0), unlike the argument-free OnCancel() of the other
        // cancel paths.
        assertEquals(List.of("SnapObj.OnCancel(0)"), answer(startedForResult(), Activity.RESULT_CANCELED, null));
    }

    @Test
    public void albumPictureIsCopiedAndAMissingOneCancels() throws Exception {
        File picked = write(new File(dir, "gallery.jpg"), jpeg(300, 200));
        File copy = new File(dir, "avatar.jpg");
        Snapshot.SnapShotLibrary(copy.getPath(), "SnapObj", "OnCancel", "OnConfirm", "false");
        ShadowActivity.IntentForResult album = startedForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(List.of("SnapObj.OnConfirm(" + copy.getPath() + ")"),
                answer(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
        // The picked picture is copied to the requested path unchanged, so the lengths match.
        assertEquals(picked.length(), copy.length());

        Snapshot.SnapShotLibrary(copy.getPath(), "SnapObj", "OnCancel", "OnConfirm", "false");
        // A picked file that does not exist ends in OnCancel() and never in OnConfirm.
        List<String> sent = answer(startedForResult(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dir, "gone.jpg"))));
        assertTrue(sent.contains("SnapObj.OnCancel()"));
        assertFalse(sent.stream().anyMatch(m -> m.startsWith("SnapObj.OnConfirm")));

        Snapshot.SnapShotLibrary(copy.getPath(), "SnapObj", "OnCancel", "OnConfirm", "false");
        // A content Uri whose provider row has no file also cancels.
        assertEquals(List.of("SnapObj.OnCancel()"), answer(startedForResult(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7"))));
    }

    @Test
    public void clipWritesTheSquareCropAndAThumbnail() throws Exception {
        File source = write(new File(dir, "source.jpg"), jpeg(700, 1000));
        File clip = new File(dir, "clip.jpg");
        File thumb = new File(dir, "thumb.jpg");
        // A 700 by 1000 source with the arguments 0, 0, 800 and 600 yields a 600-pixel square crop
        // and a thumbnail 128 pixels wide.
        assertTrue(Snapshot.ClipShot(source.getPath(), clip.getPath(), thumb.getPath(), "0", "0", "800", "600"));
        Bitmap clipped = BitmapFactory.decodeFile(clip.getPath());
        assertEquals(600, clipped.getWidth());
        assertEquals(600, clipped.getHeight());
        assertEquals(128, BitmapFactory.decodeFile(thumb.getPath()).getWidth());
    }

    @Test
    public void customCameraShootsToThePathWhenMemoryIsLow() throws Exception {
        // At 50 MiB of free memory, the camera call starts CustomCamera instead of the system
        // capture intent.
        setAvailMemory(50L * 1024 * 1024);
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        File photo = new File(dir, "custom.jpg");
        Snapshot.SnapShotCamera(photo.getPath(), "SnapObj", "OnCancel", "OnConfirm", "false");
        ShadowActivity.IntentForResult started = startedForResult();
        assertEquals(CustomCamera.class.getName(), started.intent.getComponent().getClassName());

        CustomCamera camera = Robolectric.buildActivity(CustomCamera.class, started.intent).setup().get();
        SurfaceView surface = camera.findViewById(camera.getResources().getIdentifier("camera_surface", "id", camera.getPackageName()));
        // The surface callback and the picture callback are called directly, as the camera would.
        // The activity writes the bytes to the path and finishes with RESULT_OK, giving the path
        // under CUSTOM_PHOTO_PATH.
        camera.surfaceCreated(surface.getHolder());
        camera.onPictureTaken(jpeg(480, 640), null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(photo.getPath(), result.getStringExtra(CustomCamera.CUSTOM_PHOTO_PATH));
        // The 480-pixel width of the shot is kept, with no scaling.
        assertEquals(480, BitmapFactory.decodeFile(photo.getPath()).getWidth());

        assertEquals(List.of("SnapObj.OnConfirm(" + photo.getPath() + ")"), answer(started, Activity.RESULT_OK, result));

        Snapshot.SnapShotCamera(photo.getPath(), "SnapObj", "OnCancel", "OnConfirm", "false");
        // An OK result without the path extra is answered with OnCancel().
        assertEquals(List.of("SnapObj.OnCancel()"), answer(startedForResult(), Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void recorderRecordsThenPlaysBackToTheEnd() throws Exception {
        File voice = new File(dir, "voice.amr");
        // About 300 ms of recording has to report at least 0.3 and under 5 seconds.
        assertTrue(Recorder.StartRecord(voice.getPath()));
        Thread.sleep(300);
        float seconds = Recorder.StopRecord();
        assertTrue(String.valueOf(seconds), seconds >= 0.3f && seconds < 5f);

        // ShadowMediaPlayer plays only sources it has info for; this entry gives the recording a
        // 200 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(200, 0));
        assertTrue(Recorder.PlayRecAudio(voice.getPath(), "RecObj", "OnPlayEnd"));
        // Idling repeatedly lets playback reach its end, so the end message is sent.
        for (int i = 0; i < 30; i++) {
            Device.idle();
        }
        assertEquals(List.of("RecObj.OnPlayEnd(" + voice.getPath() + ")"), Device.sent());
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // After playback, the audio mode is back to normal and the speakerphone is off.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        // Playing a file that does not exist returns false and leaves the audio mode normal.
        assertFalse(Recorder.PlayRecAudio(new File(dir, "gone.amr").getPath(), "RecObj", "OnPlayEnd"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        Recorder.StopRecAudio();
    }
}
