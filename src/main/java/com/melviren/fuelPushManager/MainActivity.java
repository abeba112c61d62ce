/*
 * Saves six countdown values to the "TimeToNotify" preferences and starts MyService, which counts
 * them down and posts a notification as each one runs out. StopService instead sets the service's
 * static flag, so on its next tick the service zeroes those values and stops itself. The activity
 * only forwards lifecycle calls to its Unity base and keeps the most recently constructed instance
 * in a static field. appExit clears the stop flag before saving, so a stop request that is still
 * pending cannot wipe the newly saved values.
 */
package com.melviren.fuelPushManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public  class MainActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}
	static MainActivity currentMainActvity;
	public static void StopService()
	{
		MyService.StopService  = true;
	}
	public static void appExit(int timeToPush, int ReminderCallDuration,int buyRemTime, int upgradeRemTime, int weaklyRemTime, int monthlyRemTime)
	{
		Log.e("", " app Exit ______ Time To Push " + timeToPush);
		MyService.StopService = false;
 		// The context comes from UnityPlayer.currentActivity, so a Unity activity must be current
 		// when this runs.
 		SharedPreferences settings = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("TimeToNotify",Context.MODE_PRIVATE);
 		Log.e("", " SharedPreferences settings  ");
		SharedPreferences.Editor prefEditor = settings.edit();
		Log.e("", " prefEditor");
		// The service subtracts 1000 from this value per one-second tick and 1 from each of the
		// other five, so callers must pass them in those units.
		prefEditor.putInt("TimeInMilis", timeToPush );
		prefEditor.commit();
		 
		prefEditor.putInt("ReminderCallDuration",ReminderCallDuration);
		prefEditor.commit();

		prefEditor.putInt("healthTimer",buyRemTime);
		prefEditor.commit();

		prefEditor.putInt("dailyLeaderBoardTimer",upgradeRemTime);
		prefEditor.commit();

		prefEditor.putInt("weaklyLeaderBoardTimer",weaklyRemTime);
		prefEditor.commit();

		prefEditor.putInt("MonthlyLeaderBoardTimer",monthlyRemTime);
		prefEditor.commit();


 		Intent i = new Intent(UnityPlayer.currentActivity.getApplicationContext(), MyService.class);
 		Log.e("", " starting service ");
		// If the service is already running, this only reaches onStartCommand, which makes the
		// next tick reload the values saved above.
		UnityPlayer.currentActivity.getApplicationContext().startService(i);
	}
	public  MainActivity()
	{
		currentMainActvity = this;
	}
	@Override
	protected final void onActivityResult (final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
