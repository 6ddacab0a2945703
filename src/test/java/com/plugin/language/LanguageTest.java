package com.plugin.language;

import static org.junit.Assert.assertEquals;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.crash.CrashApplication;
import com.plugin.fitfun.FitfunSDK;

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
        FitfunSDK.FitfunSetAny("ChangeLanguage", "HW_KLINGON");
        assertEquals("ตกลง", dynamicSetLanguage.stringFormat(game, "confirm"));

        int[] answer = {-1};
        switch_language.changeAppLanguage(pos -> answer[0] = pos);
        assertEquals(1, answer[0]);
        assertEquals(new Locale("th", "TH"), CrashApplication.appContext.getResources().getConfiguration().getLocales().get(0));
    }
}
