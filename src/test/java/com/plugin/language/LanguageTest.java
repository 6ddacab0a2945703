/*
 * Switches the game language through FitfunSDK.FitfunSetAny("ChangeLanguage", ...) and checks the
 * texts given by dynamicSetLanguage and the kind reported by switch_language. changeAppLanguage
 * applies the matching locale to CrashApplication.appContext and answers through its callback. The
 * second test serves an HTML page in place of language.json and expects dynamicSet to answer 0.
 */
package com.plugin.language;

import static org.junit.Assert.assertEquals;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.crash.CrashApplication;
import com.plugin.fitfun.FitfunSDK;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void changeLanguageSwitchesTheTextsAndTheAppLocale() throws Exception {
        GamePlayerActivity game = Device.launch();
        assertEquals("OK", dynamicSetLanguage.stringFormat(game, "confirm"));

        FitfunSDK.FitfunSetAny("ChangeLanguage", "HW_THAI");
        assertEquals("th-rTH", switch_language.getLanguageKind());
        assertEquals("ตกลง", dynamicSetLanguage.stringFormat(game, "confirm"));
        // An unknown language key leaves the previous language in effect.
        FitfunSDK.FitfunSetAny("ChangeLanguage", "HW_KLINGON");
        assertEquals("ตกลง", dynamicSetLanguage.stringFormat(game, "confirm"));

        // A one-element array lets the lambda store the callback's answer, and -1 marks that no
        // answer has come yet.
        int[] answer = {-1};
        switch_language.changeAppLanguage(pos -> answer[0] = pos);
        // Applying the language answers 1 here, against 0 for the failure in the next test.
        assertEquals(1, answer[0]);
        assertEquals(new Locale("th", "TH"), CrashApplication.appContext.getResources().getConfiguration().getLocales().get(0));

        FitfunSDK.FitfunSetAny("ChangeLanguage", "HW_TURKEY");
        assertEquals("Tamam", dynamicSetLanguage.stringFormat(game, "confirm"));
        switch_language.changeAppLanguage(pos -> answer[0] = pos);
        assertEquals(new Locale("tr", "TR"), CrashApplication.appContext.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void languageFileThatIsNotJsonIsReportedAsAFailure() throws Exception {
        GamePlayerActivity game = Device.launch();
        Path file = new File(Device.WWW, "cdn/android/lang/language.json").toPath();
        // The real file is kept and written back in the finally block, so later tests still get
        // the real language data.
        byte[] kept = Files.readAllBytes(file);
        Files.write(file, "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        try {
            int[] answer = {-1};
            dynamicSetLanguage.dynamicSet(game, pos -> answer[0] = pos);
            // dynamicSet answers asynchronously, so the test idles until the answer is no longer
            // -1.
            Device.idleUntil("the answer", () -> answer[0] != -1);
            assertEquals(0, answer[0]);
        } finally {
            Files.write(file, kept);
        }
    }
}
