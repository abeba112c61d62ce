/*
 * Runs the app's exit-to-notify flow once and prints what happens each simulated second. It
 * launches MainActivity, calls appExit with six numbers from the exit property and builds the
 * MyService that call started. It then advances the main looper one second per tick, optionally
 * calling StopService before a chosen tick, until the service stops itself or 1000 ticks pass.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android's part (launch MainActivity, create the service that appExit started, run
 * the clock) and the game's (appExit with -Dexit's six numbers, StopService after -Dstop ticks).
 * mvn -q test -Dtest=GameExample -Dexit=5000,3,2,1,4,6 -Dstop=4
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play()
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		String[] exit = System.getProperty("exit", "5000,3,2,1,4,6").split(",");
		// The default -1 means tick == stop + 1 is never true in a loop starting at 1, so
		// StopService is never called. The exit property must hold at least six comma-separated
		// integers, or the parsing below throws.
		int stop = Integer.parseInt(System.getProperty("stop", "-1"));
		MainActivity.appExit(Integer.parseInt(exit[0]), Integer.parseInt(exit[1]), Integer.parseInt(exit[2]), Integer.parseInt(exit[3]), Integer.parseInt(exit[4]), Integer.parseInt(exit[5]));
		Intent started = shadowOf(app).getNextStartedService();
		// appExit only asks for the service to start and Robolectric just records the intent, so
		// the service is built here and given one start command with startId 1.
		MyService service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
		SharedPreferences settings = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Set<Notification> seen = new HashSet<Notification>();
		for (int tick = 1; tick <= 1000; tick++)
		{
			// StopService runs before this tick's clock advance. With -Dstop=4 it is called at
			// tick 5, which zeros the timers and ends the service in that same tick.
			if (tick == stop + 1)
			{
				System.out.println("game: StopService()");
				MainActivity.StopService();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			StringBuilder stored = new StringBuilder("tick " + tick + ":");
			for (String key : new String[] {"TimeInMilis", "ReminderCallDuration", "healthTimer", "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"})
				stored.append(' ').append(key).append('=').append(settings.getInt(key, 0));
			System.out.println(stored);
			// Posted notifications stay active across ticks, so the seen set makes each one print
			// only once.
			for (StatusBarNotification posted : manager.getActiveNotifications())
				if (seen.add(posted.getNotification()))
					System.out.println("  notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			if (shadowOf(service).isStoppedBySelf())
			{
				System.out.println("service stopped itself after tick " + tick);
				return;
			}
		}
		System.out.println("service still running after 1000 ticks");
	}
}
