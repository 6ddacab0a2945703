package com.game.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.plugin.permisson.Permissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/** Test helper: the server stand-in, the launch of the app as a device does it, and what the game was sent. */
public final class Device {
    public static final File WWW = new File("target/server-www");
    /**
     * Static, so one server and one www copy serve every test in the JVM.
     */
    private static GameServer server;
    private static boolean capturing;
    private static final List<String> printed = new ArrayList<>();

    private Device() {
    }

    /** The server stand-in on the config's port, serving a copy of its www folder that tests may add to. */
    public static synchronized GameServer server() throws IOException {
        // Copying and starting happen only while no server is running. Later calls reuse both.
        if (server == null) {
            Path from = new File(GameServer.WWW).toPath();
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = WWW.toPath().resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        // REPLACE_EXISTING lets a rerun overwrite files left in target by an
                        // earlier run.
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            server = GameServer.start(new File(GameServer.CONFIG), new File(GameServer.DATA), WWW);
            // Every later HTTPS connection in the app then accepts the server's certificate.
            trustServer();
        }
        // System.out is wrapped only once per JVM, even across stopServer and a new server.
        if (!capturing) {
            capturing = true;
            PrintStream out = System.out;
            // Only println(String) is recorded. Other print calls pass through unrecorded.
            System.setOut(new PrintStream(out, true) {
                @Override
                public void println(String line) {
                    synchronized (printed) {
                        printed.add(line);
                    }
                    super.println(line);
                }
            });
        }
        return server;
    }

    /** The device trusts the stand-in's certificate, as one with that certificate installed does. */
    public static void trustServer() throws IOException {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty store, so the localhost certificate is the only one
            // trusted.
            trusted.load(null, null);
            trusted.setCertificateEntry("localhost", GameServer.keys().getCertificate("localhost"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            // Sets the default for every later HttpsURLConnection in this JVM.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            // The next server() call then copies www again and starts a new server.
            server.stop();
            server = null;
        }
    }

    /** A string resource of the app. */
    public static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The messages sent to the game since the last call, as "tag.fun(param)". */
    public static List<String> sent() {
        // sent() and printed share one buffer, so any call clears lines of every prefix.
        return printed("UnitySendMessage ");
    }

    /** The lines printed since the last call that start with the prefix, without it. */
    public static List<String> printed(String prefix) {
        List<String> lines = new ArrayList<>();
        synchronized (printed) {
            for (String line : printed) {
                if (line.startsWith(prefix)) {
                    lines.add(line.substring(prefix.length()));
                }
            }
            // Clears all lines, matching or not.
            printed.clear();
        }
        return lines;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Real time, not looper time, decides the ten-second limit.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
        }
    }

    /** Ten milliseconds pass on the main looper, and on the clock. */
    public static void idle() {
        // idleFor moves only the looper's clock. The real sleep gives background threads time to
        // progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity that the given one started last, built and brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launcher with storage allowed, the language download, then the game activity past its opening. */
    public static GamePlayerActivity launch() throws IOException {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Granting beforehand skips the explanation dialogs that AppStartTest walks through.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Permissions launcher = Robolectric.buildActivity(Permissions.class).setup().get();
        // The launcher must be finishing, after which it is expected to have started
        // GamePlayerActivity.
        idleUntil("the game activity", () -> launcher.isFinishing());
        GamePlayerActivity game = next(launcher, GamePlayerActivity.class);
        idleUntil("FitfunSDK.initial", () -> com.plugin.fitfun.FitfunSDK.getInstance().getGameActivity() == game);
        return game;
    }
}
