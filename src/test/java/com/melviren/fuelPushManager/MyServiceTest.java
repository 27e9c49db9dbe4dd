/*
 * Robolectric tests that write the six counters to the "TimeToNotify" preferences through
 * Game.start, then advance the main looper one second per Game.tick and read back which of
 * notification ids 1 to 6 were posted. They check when each counter fires, what each notification
 * carries, and when the service stops itself. Game.install must run before start for the icon and
 * launch intent to resolve.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager notifications = shadowOf(manager);

	@Test
	public void countsDownNotifiesEachCounterOnceAndStopsAfterTheLastWindow() throws Exception {
		assertEquals("com.melviren.fuelPushManager", app.getPackageManager()
				.getServiceInfo(new ComponentName(app, MyService.class), 0).packageName);
		Game.install();
		// health is already past its window and daily, at 0, is unset; energy reaches exactly -1000 on the third tick.
		MyService service = Game.start(2000, 1, -5, 0, 2, 3);
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
		assertNull(service.onBind(null));

		Notification[] posted = new Notification[7];
		StringBuilder log = new StringBuilder();
		for (int second = 1; second <= 5; second++) {
			assertFalse(Game.stopped(service));
			Game.tick();
			log.append(" " + second + ":");
			for (int id = 1; id <= 6; id++) {
				Notification n = notifications.getNotification(id);
				if (n != null) {
					log.append(id);
					posted[id] = n;
				}
			}
			// Clearing after every second makes the log list only the ids posted in that second,
			// not ones left over from earlier ticks.
			manager.cancelAll();
		}
		// A counter posts in the second it drops below zero: energy at 2000 goes to 1000, 0, then
		// -1000 and posts id 1 at second 3. Reminder at 1 posts id 2 at second 2, and weekly at 2
		// and monthly at 3 post ids 5 and 6 at seconds 3 and 4. Ids 3 and 4 never appear.
		assertEquals(" 1: 2:2 3:15 4:6 5:", log.toString());
		assertTrue(Game.stopped(service));
		// Counters keep falling after they fire, by one per tick and by 1000 for energy, so health
		// goes from -5 to -10 over five ticks.
		assertEquals("-3000 -4 -10 -6 -3 -2", Game.stored());

		assertEquals("Energy is Full|Your Energy is now Full!!\nCome back and guide trains to their destinations.", Game.text(posted[1]));
		assertEquals("Come Back!|Come Back! Guide the stranded trains.", Game.text(posted[2]));
		assertEquals("Weekly competition has ended|Click to Claim Your Rewards", Game.text(posted[5]));
		assertEquals("Monthly competition has ended|Click to Claim Your Rewards", Game.text(posted[6]));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(service.PackageName);
		for (int id : new int[] { 1, 2, 5, 6 }) {
			Notification n = posted[id];
			assertEquals(android.R.drawable.sym_def_app_icon, n.icon);
			assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
			assertTrue(launch.filterEquals(shadowOf(n.contentIntent).getSavedIntent()));
			// The request code of each pending intent is expected to equal its notification id.
			assertEquals(id, shadowOf(n.contentIntent).getRequestCode());
		}
	}

	@Test
	public void stopRequestZeroesEveryCounterAndStops() {
		MyService service = Game.start(5000, 5, 5, 5, 5, 5);
		Game.tick();
		assertEquals("4000 4 4 4 4 4", Game.stored());
		// The stop flag is static and is read on the next tick, which stops the service. The tick
		// after that finds every counter at zero.
		MyService.StopService = true;
		Game.tick();
		assertTrue(Game.stopped(service));
		Game.tick();
		assertEquals("0 0 0 0 0 0", Game.stored());
		assertEquals(0, notifications.size());
	}

	@Test
	public void tickThatThrowsStopsTheService() {
		MyService service = Game.start(5000, 5, 5, 5, 5, 5);
		// Storing a string under a key kept as an int makes the next tick throw, and the test
		// expects that to stop the service.
		Game.timers().edit().putString("healthTimer", "5").commit();
		Game.tick();
		assertTrue(Game.stopped(service));
	}

	@Test
	public void missingGameStillNotifiesWithoutIconOrLaunchIntent() {
		// Without Game.install the game package is not known to the package manager. Daily at 1
		// still posts id 4 on the second tick, with icon 0 and no launch intent, while the
		// remaining counters keep the service running.
		MyService service = Game.start(5000, 5, 5, 1, 5, 5);
		Game.tick();
		Game.tick();
		Notification n = notifications.getNotification(4);
		assertEquals("Daily competition has ended|Click to Claim Your Reward.", Game.text(n));
		assertEquals(0, n.icon);
		assertNull(shadowOf(n.contentIntent).getSavedIntent());
		assertFalse(Game.stopped(service));
	}
}
