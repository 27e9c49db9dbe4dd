// Stand-in for the game that hosts MyService, not the game itself: it installs the game's package
// in Robolectric's package manager, writes the six counters, starts the service as Android does and
// prints what it posted. Run: mvn test -Dtest=Game -Dtimers=2500,3,1,2,4,5 [-Dstop=N]
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class Game {

	static final String[] KEYS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };

	static void install() throws Exception {
		String name = new MyService().PackageName;
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The package is known only because it is registered in Robolectric's shadow package
		// manager; on a device the package manager learns of it from an actual installation.
		pm.installPackage(info);
		ComponentName main = new ComponentName(name, name + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	static SharedPreferences timers() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	/** The stored counters in the order of KEYS. */
	static String stored() {
		java.util.Map<String, ?> all = timers().getAll();
		StringBuilder values = new StringBuilder();
		for (String key : KEYS) {
			values.append(all.get(key)).append(' ');
		}
		return values.toString().trim();
	}

	/** Writes the counters in the order of KEYS, then creates MyService and sends it a start command. */
	static MyService start(int... values) {
		SharedPreferences.Editor editor = timers().edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putInt(KEYS[i], values[i]);
		}
		editor.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	/** A notification's title and text, joined by "|". */
	static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * Time moves only here: each call advances Robolectric's simulated main-looper clock by one
	 * second and runs the callbacks that came due, whereas on a device posted callbacks fire as
	 * real time passes.
	 */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static boolean stopped(MyService service) {
		return shadowOf(service).isStoppedBySelf();
	}

	@Test
	public void play() throws Exception {
		String[] given = System.getProperty("timers", "").split(",");
		int[] values = new int[KEYS.length];
		int bound = 2;
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = Integer.parseInt(given[i].trim());
			bound = Math.max(bound, 2 + (i == 0 ? values[i] / 1000 : values[i]));
		}
		install();
		MyService service = start(values);
		int second = 0;
		while (!stopped(service) && second < bound) {
			if (++second == Integer.getInteger("stop", -1)) {
				MyService.StopService = true;
			}
			tick();
		}
		System.out.println("stopped itself: " + stopped(service) + " after " + second + " s");
		for (int id = 1; id <= 6; id++) {
			Notification n = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(id);
			if (n != null) {
				System.out.println(id + ": " + text(n) + " | icon " + n.icon + " | opens "
						+ shadowOf(n.contentIntent).getSavedIntent());
			}
		}
		System.out.println(String.join(" ", KEYS) + ": " + stored());
	}
}
