package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player: a message to a game object is printed on one line.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
