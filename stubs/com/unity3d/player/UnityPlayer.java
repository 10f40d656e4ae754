// Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which
// Unity brings at run time; only what this plug-in uses. Not packaged.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	// Unity's engine sets this to the game's activity.
	public static Activity currentActivity;
}
