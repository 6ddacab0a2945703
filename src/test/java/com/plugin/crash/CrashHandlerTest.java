/*
 * Checks that onApplicationCreate installs the CrashHandler singleton as the default
 * uncaught-exception handler. On a crash, the handler logs under the tag CrashHandler with the
 * thread's name and the exception, and then passes the exception to the handler it replaced.
 */
package com.plugin.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.game.application.GameApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashIsLoggedAndHandedOnToTheHandlerItReplaced() throws Exception {
        // The previous default is restored in the finally block, so other tests are not left with
        // this test's handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is installed first so that it becomes the one CrashHandler
        // replaces and hands crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            GameApplication.onApplicationCreate(RuntimeEnvironment.getApplication());
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crashing");
            crashing.start();
            // Joining makes sure the uncaught-exception handler has finished before the assertions
            // read what it recorded.
            crashing.join();
            assertEquals("boom", handedOn.get(0).getMessage());
            assertTrue(ShadowLog.getLogsForTag("CrashHandler").stream()
                    .anyMatch(log -> log.msg.contains("crashing") && log.throwable == handedOn.get(0)));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
