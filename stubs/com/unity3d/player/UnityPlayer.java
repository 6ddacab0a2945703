/*
 * Stand-in for the Unity engine's player (the engine itself is not part of this project).
 * It keeps the current activity and prints each message that would be handed to the game.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String fun, String param) {
        System.out.println("UnitySendMessage " + obj + "." + fun + "(" + param + ")");
    }
}
