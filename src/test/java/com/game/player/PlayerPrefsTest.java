/*
 * Checks that copyPlayerPrefs moves int, float and string entries from a legacy preference file
 * into the preferences named after the package, leaves boolean entries behind, and keeps the first
 * copy when it is called again.
 */
package com.game.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsTest {

    @Test
    public void intFloatAndStringValuesAreCopiedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("old.v1", Context.MODE_PRIVATE).edit()
                .putInt("level", 7).putFloat("volume", 0.5f).putString("name", "Knight").putBoolean("muted", true).commit();
        GamePlayerActivity.copyPlayerPrefs(context, new String[] {"old.v1", "old.v2"});

        SharedPreferences dest = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        assertEquals(7, dest.getInt("level", 0));
        assertEquals(0.5f, dest.getFloat("volume", 0f), 0f);
        assertEquals("Knight", dest.getString("name", null));
        assertFalse(dest.contains("muted"));

        // The second legacy file now holds a different "level", so a later call that still yields
        // 7 shows that the value already copied is not overwritten.
        context.getSharedPreferences("old.v2", Context.MODE_PRIVATE).edit().putInt("level", 99).commit();
        GamePlayerActivity.copyPlayerPrefs(context, new String[] {"old.v1", "old.v2"});
        assertEquals(7, dest.getInt("level", 0));
    }
}
