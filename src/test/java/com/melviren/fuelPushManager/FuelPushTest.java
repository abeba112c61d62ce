/*
 * Checks, under Robolectric, how MainActivity's static appExit and StopService drive MyService's
 * per-second countdowns. Setup clears MyService's static flags and launches MainActivity. leave
 * calls appExit and builds the started service, and tick advances the main looper one second.
 * stored, posted and stopped read back the six SharedPreferences timers, the new notifications and
 * whether the service stopped itself. The tests trace how the timers fall, which notification each
 * countdown posts and when, how the service ends, and what its notifications carry.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Plays the game's part (appExit, StopService) and Android's (launching MainActivity, creating
 * the started MyService, running the clock) as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelPushTest
{
	/**
	 * Index i of a stored() array is KEYS[i], and in the tests below countdown i posts
	 * notification id i + 1.
	 */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer", "dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};
	Application app;
	Intent launcher;
	MainActivity game;
	MyService service;

	@Before
	public void launch()
	{
		// These statics survive from one test to the next, so each test starts with the stop flag
		// cleared and the service marked inactive.
		MyService.StopService = false;
		MyService.isServiceActive = false;
		app = RuntimeEnvironment.getApplication();
		launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	void leave(int... times)
	{
		// Takes exactly six values in KEYS order. The started intent is then built and given one
		// start command, since Robolectric only records the start.
		MainActivity.appExit(times[0], times[1], times[2], times[3], times[4], times[5]);
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1).get();
	}

	void tick()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	SharedPreferences prefs()
	{
		return app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	String stored()
	{
		int[] values = new int[KEYS.length];
		for (int i = 0; i < KEYS.length; i++)
			values[i] = prefs().getInt(KEYS[i], 42);
		return Arrays.toString(values);
	}

	/** The notifications posted since the last call, as "id title: text". */
	String posted()
	{
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		StringBuilder posted = new StringBuilder();
		for (StatusBarNotification n : manager.getActiveNotifications())
			posted.append(n.getId()).append(' ').append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(": ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append(';');
		// Cancelling everything after reading makes the next call report only notifications posted
		// after this one.
		manager.cancelAll();
		return posted.toString();
	}

	boolean stopped()
	{
		return shadowOf(service).isStoppedBySelf();
	}

	@Test
	public void launcherStartsMainActivityAsUnitysCurrentActivity()
	{
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		assertSame(game, UnityPlayer.currentActivity);
	}

	@Test
	public void appExitStoresTimersClearsStopAndStartsService()
	{
		leave(9000, 9, 9, 9, 9, 9);
		tick();
		MainActivity.StopService();
		MainActivity.appExit(5000, 3, 2, 1, 4, 6);
		assertEquals("[5000, 3, 2, 1, 4, 6]", stored());
		assertFalse(MyService.StopService);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		// the running service is handed the new start and counts from the new timers
		service.onStartCommand(started, 0, 2);
		tick();
		assertEquals("[4000, 2, 1, 0, 3, 5]", stored());
	}

	@Test
	public void ticksEachSecondFromValuesReadOnceUntilAllPassed()
	{
		leave(3000, 1, 2, 2, 2, 2);
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		assertNull(service.onBind(null));
		assertEquals("[3000, 1, 2, 2, 2, 2]", stored());
		tick();
		assertEquals("[2000, 0, 1, 1, 1, 1]", stored());
		// Changing a stored value mid-run has no effect. The next ticks still count down from the
		// values read at start, so ReminderCallDuration reaches -3, not 47.
		prefs().edit().putInt("ReminderCallDuration", 50).commit();
		tick();
		tick();
		tick();
		assertEquals("[-1000, -3, -2, -2, -2, -2]", stored());
		// After tick 4 every countdown is below zero, yet the service only stops itself on the
		// next tick. Tick 6 then leaves the values unchanged, so the stopped service no longer
		// writes them.
		assertFalse(stopped());
		tick();
		assertTrue(stopped());
		tick();
		assertEquals("[-2000, -4, -3, -3, -3, -3]", stored());
	}

	@Test
	public void eachCountdownNotifiesOnceOnTheTickItGoesBelowZero()
	{
		// Each countdown fires on the tick it goes below zero. healthTimer 0 becomes -1 on tick 1
		// (id 3). ReminderCallDuration 1 and weaklyLeaderBoardTimer 1 fire on tick 2. TimeInMilis
		// 2000 and MonthlyLeaderBoardTimer 2 fire on tick 3, and dailyLeaderBoardTimer 3 fires on
		// tick 4.
		leave(2000, 1, 0, 3, 1, 2);
		tick();
		assertEquals("3 Your purchase is complete: Your purchase is complete;", posted());
		tick();
		assertEquals("2 Come Back!: It is time to kill your enemies;5 Weekly competition has ended: Click to Claim Your Rewards;", posted());
		tick();
		assertEquals("1 Energy is Full: Come back and kill your enemies.;6 Monthly competition has ended: Click to Claim Your Rewards;", posted());
		tick();
		assertEquals("4 Your upgrade is complete: Your upgrade is complete;", posted());
		assertFalse(stopped());
		tick();
		assertEquals("", posted());
		assertTrue(stopped());
	}

	@Test
	public void keepsTickingUntilTheLastCountdownHasFired()
	{
		for (int last = 0; last < 6; last++)
		{
			int[] times = new int[6];
			// Every other countdown starts at 0 and fires on tick 1. The one at index last starts
			// at 2 (or 2000 ms) and fires on tick 3, so the service must keep running until tick
			// 4.
			times[last] = last == 0 ? 2000 : 2;
			leave(times);
			tick();
			tick();
			// Clears the notifications from tick 1, so the check after tick 3 sees only the last
			// countdown's.
			posted();
			tick();
			assertTrue(posted().startsWith(last + 1 + " "));
			assertFalse(stopped());
			tick();
			assertTrue(stopped());
		}
	}

	@Test
	public void notificationShowsAppIconAndOpensLauncherOnTap()
	{
		// All six countdowns start at 0, so a single tick posts all six notifications.
		leave(0, 0, 0, 0, 0, 0);
		tick();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(6, manager.getActiveNotifications().length);
		for (StatusBarNotification posted : manager.getActiveNotifications())
		{
			Notification n = posted.getNotification();
			assertEquals(app.getApplicationInfo().icon, n.icon);
			assertNotEquals(0, n.icon);
			ShadowPendingIntent tap = shadowOf(n.contentIntent);
			assertTrue(tap.isActivity());
			// Each tap intent uses the notification id as its request code, which keeps the six
			// PendingIntents distinct.
			assertEquals(posted.getId(), tap.getRequestCode());
			assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
			assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		}
	}

	@Test
	public void stopServiceZeroesTimersAndEndsOnNextTick()
	{
		leave(9000, 9, 9, 9, 9, 9);
		tick();
		MainActivity.StopService();
		// StopService does not change the stored values itself. The next tick zeros them all and
		// the service stops itself.
		assertEquals("[8000, 8, 8, 8, 8, 8]", stored());
		tick();
		assertEquals("[0, 0, 0, 0, 0, 0]", stored());
		assertTrue(stopped());
		tick();
		assertEquals("[0, 0, 0, 0, 0, 0]", stored());
	}

	@Test
	public void faultOnTickEndsService()
	{
		leave(9000, 9, 9, 9, 9, 9);
		// A string stored under an int key makes the tick fail. The service stops itself, posts
		// nothing and leaves TimeInMilis at 9000 instead of 8000.
		prefs().edit().putString("healthTimer", "nine").commit();
		tick();
		assertTrue(stopped());
		assertEquals("", posted());
		tick();
		assertEquals(9000, prefs().getInt("TimeInMilis", 0));
	}
}
