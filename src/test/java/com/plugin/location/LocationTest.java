/*
 * Exercises the static LocationService against Robolectric's location manager, with the network
 * provider enabled in setup. StartService either begins listening, reaching state 2 once a fix
 * arrives, or starts insidePermission when the fine-location permission is missing, leaving state
 * 1. StopService returns the state to 0, and the @After method calls it so no state carries over
 * to another test. OpenLBSSetting opens the location settings and starts the service again when
 * the result comes back.
 */
package com.plugin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.plugin.permisson.insidePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private GamePlayerActivity game;
    private LocationManager manager;

    @Before
    public void launch() throws Exception {
        game = Device.launch();
        manager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void stop() {
        LocationService.StopService();
    }

    /**
     * Sends a fresh network fix every 20 ms until the state is 2 or 10 seconds have passed, so a
     * fix sent before the service registers its listener is followed by more.
     */
    private void awaitFix(double longitude, double latitude) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (LocationService.GetServiceState() != 2 && System.currentTimeMillis() < deadline) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLongitude(longitude);
            fix.setLatitude(latitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
            Thread.sleep(20);
        }
    }

    @Test
    public void fixGivesTheCoordinatesUntilStopped() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationService.StartService());
        awaitFix(100.5, 13.75);
        assertEquals(2, LocationService.GetServiceState());
        assertEquals(100.5, LocationService.GetLongitude(), 1e-9);
        assertEquals(13.75, LocationService.GetLatitude(), 1e-9);
        LocationService.StopService();
        assertEquals(0, LocationService.GetServiceState());
    }

    @Test
    public void missingPermissionIsAskedThroughInsidePermission() throws Exception {
        LocationService.StartService();
        // Without the permission, the permission screen is started asynchronously with the
        // permission name as its "permission" extra.
        Device.idleUntil("the permission screen", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent ask = shadowOf(game).getNextStartedActivity();
        assertEquals(insidePermission.class.getName(), ask.getComponent().getClassName());
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, ask.getStringExtra("permission"));
        assertEquals(1, LocationService.GetServiceState());
    }

    @Test
    public void settingsOpenAndTheServiceStartsAgainOnReturn() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings are opened for a result while the service is still stopped (state 0), and even
        // a cancelled return starts it again, as the fix afterwards shows.
        LocationService.OpenLBSSetting();
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(0, LocationService.GetServiceState());
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        awaitFix(2.35, 48.85);
        assertEquals(48.85, LocationService.GetLatitude(), 1e-9);
    }
}
