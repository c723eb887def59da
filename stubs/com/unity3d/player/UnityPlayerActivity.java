/*
 * Plain stand-in for Unity's player activity (the engine is not rebuilt here):
 * an Activity that the game's activity extends, without the Unity player in it.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
