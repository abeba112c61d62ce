/*
 * Runs a one-second countdown on a Handler. On the first tick after each start it loads six timers
 * from "TimeToNotify" preferences, then on every tick it decrements them, writes them back and
 * posts a notification as each one crosses zero. The static StopService and isServiceActive flags
 * are shared with MainActivity and onStartCommand. onCreate queues the first tick, and each tick
 * queues the next until every timer has passed its window or a stop is requested.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service
{
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the service, so ticks
	 * run on that thread.
	 */
	private final Handler mHandler = new Handler();
	 Runnable mUpdateTime = new Runnable()
	 {
		 @Override
		 public void run()
		 {
			 try
			 {
				 updateTime();
			 }
			 catch (Exception e)
			 {
				 // any failure while ticking ends the service
				 stopSelf();
			 }
		 }
	 };
	 /**
	  * False means the next tick must reload the timers from preferences; true means the fields
	  * already hold them.
	  */
	 public static boolean isServiceActive = false;
	  @Override
	  public void onCreate() 
	  {
	    super.onCreate();
	   

	    isServiceActive = false;
	    StopService = false;
	    // Removing any queued tick before posting leaves exactly one tick chain pending.
	    stopTimer();


	    Log.e("", " Service Start");
	    mHandler.postDelayed(mUpdateTime, 1000L);
	    
	    
	    
	  }
	public static boolean StopService = false;
	  @Override 
	  public int onStartCommand(Intent intent, int flags, int startId) 
	  { 
	    // a new start (appExit) makes the next tick reload the timers it saved
	    isServiceActive = false;
	    // If the system kills and recreates the service, onCreate queues ticks again and the
	    // reload reads the values each tick last saved, so the countdown resumes from there.
	    return START_STICKY;
	  }
	  
	  
	    public void stopTimer()
	    {
			try
			{
				mHandler.removeCallbacks(mUpdateTime);
			}
			catch (Exception e)
			{

			}
	    }

	/**
	 * Remaining amounts: energy drops by 1000 per tick, the other five by 1.
	 */
	int energyPushTimeLeft, healthTimeLeft,dailyTimeLeft,weaklyTimeLeft,monthlyTimeLeft,reminderTimeLeft;
	void updateTime()
	{
			Log.e("", " timer started ");
			// This branch zeroes all six saved values and queues no further tick, so a recreated
			// service starts from zero.
			if(StopService)
			{
				mHandler.removeCallbacks(mUpdateTime);
				Log.e("", " pause service called");
				SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = settings.edit();
				prefEditor.putInt("TimeInMilis", 0 );
				prefEditor.commit();
				prefEditor.putInt("ReminderCallDuration",0 );
				prefEditor.commit();
				prefEditor.putInt("healthTimer",0 );
				prefEditor.commit();
				prefEditor.putInt("dailyLeaderBoardTimer",0 );
				prefEditor.commit();
				prefEditor.putInt("weaklyLeaderBoardTimer",0);
				prefEditor.commit();
				prefEditor.putInt("MonthlyLeaderBoardTimer",0 );
				prefEditor.commit();
				isServiceActive = false;
				stopSelf();
			}
	  		else
	  		{
				// Load from preferences only on the first tick after each start. Later ticks use
				// the fields, so edits made to the preferences mid-run are ignored.
				if (isServiceActive == false)
				{
					isServiceActive = true;
					SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
					int energyPushTime = settings.getInt("TimeInMilis", 0);
					Log.e("", " energyPushTime = " + energyPushTime);

					int timeReminder = settings.getInt("ReminderCallDuration", 0);
					Log.e("", " timeReminder = " + timeReminder);

					energyPushTimeLeft = energyPushTime;
					reminderTimeLeft = timeReminder;

					healthTimeLeft = settings.getInt("healthTimer", 0);
					dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
					weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
					monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
				}

				  // Each value is written back every tick so a reload after a restart resumes from
				  // the current count.
				  energyPushTimeLeft = energyPushTimeLeft - 1000;
				  Log.e("", "" + energyPushTimeLeft);
				  SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				  SharedPreferences.Editor prefEditor = settings.edit();
				  prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
				  prefEditor.commit();

				  //for reminder push
				  reminderTimeLeft  =reminderTimeLeft- 1;
				  Log.e("", "" + reminderTimeLeft);
				  prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
				  prefEditor.commit();


				  //for health Time Left And push
				  healthTimeLeft = healthTimeLeft - 1;
				  Log.e("Health Time Left", "" + healthTimeLeft);
				  prefEditor.putInt("healthTimer", healthTimeLeft);
				  prefEditor.commit();

				  //for daily Time Left And push
				  dailyTimeLeft = dailyTimeLeft - 1;
				  Log.e("Daily Time Left", "" + dailyTimeLeft);
				  prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
				  prefEditor.commit();

				  //for weekly Time Left And push
				  weaklyTimeLeft = weaklyTimeLeft - 1;
				  Log.e("Weekly Time Left", "" + weaklyTimeLeft);
				  prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
				  prefEditor.commit();

				  //for monthly Time Left And push
				  monthlyTimeLeft = monthlyTimeLeft - 1;
				  Log.e("Monthly Time Left", "" + monthlyTimeLeft);
				  prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
				  prefEditor.commit();



				  // The window is exactly one step wide, so exactly one tick lands in it. Starting
				  // at 3000 gives 2000, 1000, 0, -1000 and fires at -1000; starting at 2500 gives
				  // 1500, 500, -500 and fires at -500.
				  if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000)
				  {
					  showPush("Energy is Full", "Come back and kill your enemies.", 1);
				  }
				  // For the 1-step timers only -1 matches. A start of 2 gives 1, 0, -1 and fires
				  // on the third tick, while a start of 0 fires on the first tick.
				  if (reminderTimeLeft < 0 && reminderTimeLeft >= -1)
				  {
					  showPush("Come Back!", "It is time to kill your enemies", 2);
				  }
				  if (healthTimeLeft < 0 && healthTimeLeft >= -1)
				  {
					  showPush("Your purchase is complete", "Your purchase is complete", 3);
				  }
				  if (dailyTimeLeft < 0 && dailyTimeLeft >= -1)
				  {
					  showPush("Your upgrade is complete", "Your upgrade is complete", 4);
				  }
				  if (weaklyTimeLeft < 0 && weaklyTimeLeft >= -1) {
					  showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
				  }
				  if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
					  showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
				  }



				  // The service stops only once every timer is below its window. A value saved as
				  // negative, such as -5, never fires and counts as finished from the start.
				  if (monthlyTimeLeft < -1 && weaklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000 )
				  {
					  Log.e("", " Stopping Service ");
					  stopSelf();
				  }
				  else
				  {
					  mHandler.postDelayed(mUpdateTime,1000L);
				  }
			  }
	}
	public final String PackageName = "com.aag.copter.aliens";
	/**
	 * notifyID serves as both the notification id and the PendingIntent request code, so each of
	 * the six kinds replaces only its own earlier notification. FLAG_CANCEL_CURRENT also replaces
	 * that kind's previous intent.
	 */
	void showPush(CharSequence tickerText,CharSequence message,int notifyID)
	{
		Log.e("showPush",tickerText.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		 
		int Iconid;
		try
		{
		   // The icon comes from the installed package named by PackageName. If that package is
		   // not found, it falls back to its "app_icon" drawable.
		   Iconid = getPackageManager().getApplicationInfo(PackageName,0).icon;
		   
		} catch (PackageManager.NameNotFoundException e1) 
		{
		   Iconid = getResources().getIdentifier("app_icon", "drawable", PackageName);
		   e1.printStackTrace();
		}
		
		
		Notification notification = new Notification(Iconid, tickerText,System.currentTimeMillis());
		
		 
		
		// Tapping the notification opens that package's launch activity, and auto-cancel removes
		// the notification.
		Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);
		
		PendingIntent contentIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		
		
		notification.setLatestEventInfo(this, tickerText, message, contentIntent);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		
		if (mNotificationManager != null) 
		{
			mNotificationManager.notify(notifyID, notification);
	    }
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}




	public static String EnergyText;
	public static String ReminderText;

}
