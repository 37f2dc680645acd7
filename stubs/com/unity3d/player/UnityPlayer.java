// Stand-in for Unity's player class, which the Unity engine hands to a plug-in at run time.
// Not Unity: only what this plug-in calls. UnitySendMessage logs what it receives, so a run shows each callback.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
  }
}
