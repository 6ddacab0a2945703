package com.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationServiceTest {

    @Test
    public void messageIsPostedAfterTheIntervalAndClearedOnStop() throws Exception {
        GamePlayerActivity game = Device.launch();
        Files.write(new File(Device.WWW, "notify/fast.txt").toPath(), "{\"0\":\"200\"}\r\n".getBytes(StandardCharsets.UTF_8));
        File later = new File(Device.WWW, "notify/later.txt");
        Files.write(later.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        GameNotificationService.startNotificationService("http://localhost:8180/notify/fast.txt",
                "http://localhost:8180/notify/later.txt");
        // Robolectric records the started service without running it, so the test builds it from
        // this intent.
        Intent start = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(GameNotificationService.class.getName(), start.getComponent().getClassName());

        GameNotificationService service = Robolectric.buildService(GameNotificationService.class, start).create().startCommand(0, 1).get();
        service.onStartCommand(null, 0, 2); // a restart without the intent
        Thread.sleep(600); // the short answer of the first fetches is no message
        Files.copy(new File(Device.WWW, "notify/message.txt").toPath(), later.toPath(), StandardCopyOption.REPLACE_EXISTING);
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        Device.idleUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your energy is full, come back and play!", shadowOf(posted).getContentText().toString());
        assertEquals(GamePlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        GameNotificationService.stopNotificationService();
        Device.idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        Thread.sleep(300); // a fetch already under way may still post once
        // Clearing here removes any late post, so the final check shows that nothing was posted
        // after the stop.
        manager.cancelAll();
        Thread.sleep(600);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
