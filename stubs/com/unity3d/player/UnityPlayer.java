// Stand-in for Unity's UnityPlayer: Unity is the host engine and is not rebuilt here; this holds
// only what the project's code calls.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;
}
