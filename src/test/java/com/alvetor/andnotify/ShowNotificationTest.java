/*
 * Robolectric tests that the ShowNotification receiver, fired by an alarm, posts a notification
 * built from the intent extras, opens the named app when tapped, and clears the alarm only when
 * "count" is in the past. Each test goes through alarmGoesOff, which schedules a broadcast alarm,
 * sends it at once, drains the main looper, and reads notification 0.
 */
package com.alvetor.andnotify;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShowNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");

    /**
     * Registers Main as a launcher activity of com.example.game, so the test at 51 can expect a
     * tap to open that component.
     */
    @Before
    public void installGame() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(game, launcher);
    }

    // The caller's part; returns the notification with id 0.
    private Notification alarmGoesOff(String title, long count) throws Exception {
        Intent intent = new Intent(context, ShowNotification.class).putExtra("title", title)
                .putExtra("content", "Go").putExtra("package", "com.example.game").putExtra("count", count);
        // The count also serves as the trigger time, and request code 0 with FLAG_UPDATE_CURRENT
        // makes later calls update the same pending intent and alarm.
        alarms.set(AlarmManager.RTC, count, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        // Lets any work posted to the main thread finish before the notification is read.
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void postsNotificationFromExtras() throws Exception {
        Notification n = alarmGoesOff("Hill", 0);
        assertEquals("Hill", "" + shadowOf(n).getContentTitle());
        assertEquals("Go", "" + shadowOf(n).getContentText());
        assertEquals(com.alvetor.Hill.Climb.R.drawable.app_banner, n.icon);
        // Reusing id 0 replaces the earlier notification, so the new title must show.
        assertEquals("Climb", "" + shadowOf(alarmGoesOff("Climb", 0)).getContentTitle());
    }

    @Test
    public void tapOpensNamedAppAndClears() throws Exception {
        Notification n = alarmGoesOff("Hill", 0);
        assertEquals(game, shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
    }

    @Test
    public void cancelsAlarmOnlyOnceCountHasPassed() throws Exception {
        alarmGoesOff("Hill", System.currentTimeMillis() + 60000);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // A count of 1 has long passed, so the alarm should now be gone.
        alarmGoesOff("Hill", 1);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
