package com.brilerel.vrlib;

/**
 * Where the SDK sends its callbacks to Unity: the name of the Unity object that receives them, set
 * by the Unity side; empty while none is set.
 */
public class HomeKeyReceiver {
    public static String unityObjectName = "";
}
