// Stand-in for the Unity engine's player activity, which the game's Unity runtime supplies;
// it is a plain Activity here so that NotificationActivity runs under Robolectric.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's, which creates and shows the player view.
 */
public class UnityPlayerActivity extends Activity
{
}
