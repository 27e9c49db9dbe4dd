/*
 * Counts down six notification timers once a second and posts a notification as each one runs out.
 * The timers live in the "TimeToNotify" preferences. The first tick loads them into fields, and
 * every tick decrements the fields and writes them back, so a recreated service resumes from the
 * stored values. The energy timer counts milliseconds, 1000 per tick, while the other five count
 * ticks. mUpdateTime re-posts itself through the Handler until every timer is past its window or
 * StopService is set, which zeroes the stored timers and stops the service.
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

public class MyService extends Service {

	/**
	 * False means the next tick must reload the counters from preferences before decrementing.
	 */
	public static boolean isServiceActive = false;
	/**
	 * Checked at the start of each tick; when true the stored timers are zeroed and the service
	 * stops.
	 */
	public static boolean StopService = false;
	
	/**
	 * Package whose icon and launch intent every notification uses.
	 */
	public final String PackageName = "com.craft.train.puzzleadventures";
	
	public static String EnergyText;
	public static String ReminderText;
	
	
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// Resetting both flags makes the first tick read the preferences fresh instead of stopping
		// at once.
		isServiceActive = false;
		StopService = false;
		// Removing any pending tick first keeps a single tick chain running.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may recreate a sticky service after killing it, and onCreate then starts a
		// new tick chain.
		return START_STICKY; // run until explicitly stopped.
	}

	/**
	 * Live counters between ticks; they hold meaningful values only after the first tick loads
	 * them.
	 */
	int energyPushTimeLeft, reminderTimeLeft,healthTimeLeft;
	
	int dailyTimeLeft,weaklyTimeLeft,monthlyTimeLeft;
	
	void updateTime() {
		
		Log.e("", " timer started ");
		if (StopService)// this is set from another class & contents are
						// cleared.
		{
			// Cancelling the pending tick ensures no decrement runs after the zeroed values are
			// written.
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			// With every stored timer at zero, a later start treats each one as already expired
			// and posts none of these notifications.
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			isServiceActive = false;
			
			stopSelf();
		} else {
			if (!isServiceActive)// true only first time entry here;
			{
				isServiceActive = true;

				SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
				energyPushTimeLeft = settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = " + energyPushTimeLeft);
				reminderTimeLeft = settings.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = " + reminderTimeLeft);
				
				healthTimeLeft = settings.getInt("healthTimer", 0);
				dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
				weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
				monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
				// A counter at 0 was never set or was cleared by a stop: it starts past its window.
				if (energyPushTimeLeft == 0) energyPushTimeLeft = -1000;
				if (reminderTimeLeft == 0) reminderTimeLeft = -1;
				if (healthTimeLeft == 0) healthTimeLeft = -1;
				if (dailyTimeLeft == 0) dailyTimeLeft = -1;
				if (weaklyTimeLeft == 0) weaklyTimeLeft = -1;
				if (monthlyTimeLeft == 0) monthlyTimeLeft = -1;

			}
			
			// Each tick is one second, so the millisecond counter drops by 1000 while the others
			// drop by 1.
			energyPushTimeLeft = energyPushTimeLeft - 1000;
			Log.e("", "" + energyPushTimeLeft);
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			// Writing every tick keeps the stored value equal to the live counter if the process
			// dies.
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();
			
			reminderTimeLeft = reminderTimeLeft - 1;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();
			
			healthTimeLeft = healthTimeLeft-1;
			Log.e("", "" + healthTimeLeft);
			prefEditor.putInt("healthTimer", healthTimeLeft);
			prefEditor.commit();
			
			dailyTimeLeft = dailyTimeLeft-1;
			Log.e("", "" + dailyTimeLeft);
			prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			prefEditor.commit();
			
			weaklyTimeLeft = weaklyTimeLeft-1;
			Log.e("", "" + weaklyTimeLeft);
			prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
			prefEditor.commit();
			
			monthlyTimeLeft = monthlyTimeLeft-1;
			Log.e("", "" + monthlyTimeLeft);
			prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
			prefEditor.commit();

			// Fires on the single tick that lands in [-1000, 0): 2500 becomes 1500, 500, then -500
			// and posts once, and -1500 is already outside.
			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
				showPush("Energy is Full",
						"Your Energy is now Full!!\nCome back and guide trains to their destinations.",1);
			}

			// The tick counters fire only on reaching exactly -1: a stored 2 becomes 1, then 0,
			// then -1 and posts.
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
				showPush("Come Back!", "Come Back! Guide the stranded trains.",2);
			}
			
			if (healthTimeLeft < 0 && healthTimeLeft >= -1) {
				showPush("Your health is full", "Come Back! Guide the stranded trains.",3);
			}
			
			if (dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
				showPush("Daily competition has ended", "Click to Claim Your Reward.",4);
			}
			
			if (weaklyTimeLeft < 0 && weaklyTimeLeft >= -1) {
				showPush("Weekly competition has ended", "Click to Claim Your Rewards", 5);
			}
			
			if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
				showPush("Monthly competition has ended", "Click to Claim Your Rewards", 6);
			}
			
			// Stops only when every counter is below its window, so one timer still counting keeps
			// the chain alive.
			if( (monthlyTimeLeft<-1 && weaklyTimeLeft<-1 && dailyTimeLeft<-1 && healthTimeLeft<-1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000) )
			{
				Log.e("", " Stopping Service ");
				stopSelf();
			}

			else
			{
				mHandler.postDelayed(mUpdateTime, 1000);
			}
		}
	}

	
	Runnable mUpdateTime = new Runnable() {
		public void run() {
			// Any exception stops the service, and since no new tick is posted the countdown ends.
			try {
				updateTime();
			} catch (Exception ex) {
				stopSelf();
			}
		}
	};

	
	/**
	 * The id serves as both request code and notification id, so each of the six kinds keeps its
	 * own pending intent and replaces only its own earlier notification.
	 */
	void showPush(CharSequence title, CharSequence disc,int id) {
		Log.e("showPush" , title.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = 0;
		try {
			icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, a drawable named app_icon in it is looked up instead.
			icon = getResources().getIdentifier("app_icon", "drawable",
					PackageName);
			e.printStackTrace();
		}

		Notification notification = new Notification(icon, title,
				System.currentTimeMillis());

		Intent intent = getPackageManager().getLaunchIntentForPackage(
				PackageName);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(this, title, disc, pendingIntent);

		// Auto-cancel removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null) {
			mNotificationManager.notify(id, notification);
		}
	}

	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception ex) {

		}
	}
}
