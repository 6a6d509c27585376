// Stand-in for Unity's engine class, which can't run here: only the game's current activity,
// which the plug-ins read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
