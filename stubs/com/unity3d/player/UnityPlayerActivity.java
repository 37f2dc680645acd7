// Stand-in for Unity's game activity, which the Unity engine provides. Not Unity: it only sets
// UnityPlayer.currentActivity to itself when it is created, as Unity's player does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UnityPlayer.currentActivity = this;
  }
}
