/*
 * Runs network-based location updates on a dedicated looper thread and exposes the latest
 * longitude, latitude and a state code through static getters that callers poll. StartService
 * first stops any earlier session and resets the coordinates to -1. It then starts a thread that
 * prepares a Looper, checks the fine-location permission on API 23 and later, and registers the
 * shared listener so its callbacks arrive on that looper. The listener writes the volatile
 * coordinate and state fields, while StopService removes the listener and quits the looper.
 * OpenLBSSetting opens an activity and restarts the service when a matching dispatcher event comes
 * back.
 */
package com.plugin.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.myandroid.utils.ActivityUtils;
import com.quamevex.utils.EventDispather;
import com.quamevex.utils.EventListener;
import com.plugin.fitfun.FitfunSDK;
import com.plugin.permisson.insidePermission;
import com.unity3d.player.UnityPlayer;

/**
 * 
 * 描述:    定位类
 *
 */
public class LocationService
{
    private static LocationManager s_locationMgr;
    private static Thread s_serviceThread;
    private static Looper s_serviceLooper;
    private static Activity context;
    /**
     * -1 means no location has arrived since the last StartService, so callers should treat it as
     * unset rather than as a coordinate.
     */
    private static volatile double s_longitude = -1;
    private static volatile double s_latitude = -1;
    /**
     * Volatile because the worker thread and the listener write it while callers read it from
     * their own thread through GetServiceState.
     */
    private static volatile int s_locationStatus = LocationStatus.STOPPED;

    // 定位状态
    private class LocationStatus
    {
        /**
         * Codes returned by GetServiceState: STOPPED after StopService, INITIALIZING while the
         * thread starts, RUNNING once a location arrives, FAILED after a setup exception or a
         * disabled provider.
         */
        private static final int STOPPED = 0;
        private static final int INITIALIZING = 1;
        private static final int RUNNING = 2;
        private static final int FAILED = 3;
    }

    /**
     * The dispatcher is changed only when the activity launch reports success; the listener it
     * installs handles a single event of type 3 and then restarts location updates.
     */
    public static void OpenLBSSetting()
    {
        Context activity = UnityPlayer.currentActivity;
        if (ActivityUtils.startActivity(activity, 3, 3,
                null))
        {
            // Clears every listener on the shared dispatcher, so only the one added below remains
            // registered with it.
            EventDispather.getInstance().clearAllRegisterListener();
            EventDispather.getInstance().registerListener(new EventListener()
            {
                @Override
                public void onReceiveEvent(int type, int arg1, Object arg2)
                {
                    if (3 == type)
                    {
                        // Unregisters itself first so that a repeated event cannot start the
                        // service a second time.
                        EventDispather.getInstance().unregisterListener(this);

                        StartService();
                    }
                }
            }, 3);
        }
    }

    /**
     * Returns false only if the location manager cannot be obtained; permission or registration
     * failures on the worker thread appear later as FAILED through GetServiceState.
     */
    public static boolean StartService()
    {
        // Stopping first removes the listener and quits any old looper, so that only one worker
        // thread receives updates.
        StopService();
        s_locationStatus = LocationStatus.INITIALIZING;
        try
        {
            Context activity = UnityPlayer.currentActivity;
            s_locationMgr = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            s_longitude = -1;
            s_latitude = -1;
        }
        catch (Exception e)
        {
            s_locationStatus = LocationStatus.FAILED;
            return false;
        }
        s_serviceThread = new Thread()
        {
            @Override
            public void run()
            {
                // Looper.prepare must run before requestLocationUpdates, which delivers callbacks
                // to the calling thread's looper; Looper.loop at the end keeps this thread
                // processing them until StopService quits it.
                Looper.prepare();
                s_serviceLooper = Looper.myLooper();
                context = FitfunSDK.getInstance().getGameActivity();
                try
                {
                    Log.i("FitfunSDK", "开始获取位置权限");
                    Activity context = FitfunSDK.getInstance().getGameActivity();
                    // 23版本以前的手机默认有获取gps权限
                    // 23版本以后的手机获取gps权限前需要判断和申请
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        Log.i("FitfunSDK", "开始获取位置权限的跳转");
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            Log.i("FitfunSDK", "开始请求：用户拒绝权限:" + Manifest.permission.ACCESS_FINE_LOCATION);
                            // When the permission is missing, this branch only launches
                            // insidePermission with the permission name and registers no listener.
                            Intent intent = new Intent(context, insidePermission.class);
                            intent.putExtra("permission", Manifest.permission.ACCESS_FINE_LOCATION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(intent);

                        }
                        else
                        {
                            Log.i("FitfunSDK", "开始请求：用户同意权限:" + Manifest.permission.ACCESS_FINE_LOCATION);
                            locationPermission();
                        }
                    }
                    else
                    {
                        locationPermission();
                    }
                }
                catch (Exception e)
                {
                    // A failure here only changes the state, because StartService has already
                    // returned true.
                    s_locationStatus = LocationStatus.FAILED;
                }
                // Runs even after the catch, so the thread stays alive until its looper is quit,
                // whether or not updates were requested.
                Looper.loop();
            }
        };
        s_serviceThread.start();
        return true;
    }

    /**
     * A minimum time of 0 and a minimum distance of 0 ask for every update the network provider
     * produces; s_locationMgr must already be set by StartService.
     */
    private static void locationPermission()
    {
        s_locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    }

    /**
     * Returns false if removing the listener or quitting the looper throws; the state is already
     * STOPPED by then.
     */
    public static boolean StopService()
    {
        s_locationStatus = LocationStatus.STOPPED;
        if (s_locationMgr != null)
        {
            try
            {
                // 移除位置变化监听
                s_locationMgr.removeUpdates(locationListener);
                // Nulling the manager makes a repeated call skip the removal.
                s_locationMgr = null;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        if (s_serviceThread != null)
        {
            try
            {
                // interrupt does not end Looper.loop, so the old thread's looper is quit as well.
                s_serviceThread.interrupt();
                if (s_serviceLooper != null)
                {
                    s_serviceLooper.quit();
                }
            }
            catch (Exception e)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 until a location has been received since the last start.
     */
    public static double GetLongitude()
    {
        return s_longitude;
    }

    public static double GetLatitude()
    {
        return s_latitude;
    }

    public static int GetServiceState()
    {
        return s_locationStatus;
    }

    // 位置变化监听器
    private static final LocationListener locationListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // 获取经度和纬度
            s_longitude = location.getLongitude();
            s_latitude = location.getLatitude();
            // The first location moves the state from INITIALIZING to RUNNING, and later ones only
            // overwrite the coordinates.
            s_locationStatus = LocationStatus.RUNNING;
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            // Keeps the last coordinates and the listener, so a later location sets RUNNING again.
            s_locationStatus = LocationStatus.FAILED;
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
}
