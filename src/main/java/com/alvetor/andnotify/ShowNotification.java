/*
 * Posts a notification built from the intent's "title" and "content" extras, with the default
 * notification sound, that opens the app named by the "package" extra when tapped. If the "count"
 * extra, compared as epoch milliseconds, is at or before the current time, it also cancels the
 * matching broadcast alarm.
 */
package com.alvetor.andnotify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvetor.Hill.Climb.R;

public class ShowNotification extends BroadcastReceiver {

    /**
     * Never changes, so every notify call uses id 0 and replaces any notification this code showed
     * before.
     */
    private int mId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.app_banner)
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("content"))
                        .setSound(defaultRingtoneUri)
                        .setOngoing(false);


        Intent resultIntent;
        PendingIntent resultPendingIntent;
        PackageManager pm = context.getPackageManager();

        String packageName = intent.getStringExtra("package");

            resultIntent = pm.getLaunchIntentForPackage(packageName);
            resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once the user taps it.
            mBuilder.setContentIntent(resultPendingIntent).setAutoCancel(true);

        // A missing "count" defaults to 0, which is always at or before now, so the alarm is then
        // cancelled.
        long count = intent.getLongExtra("count", 0);
        long currentTimeMillis = System.currentTimeMillis();
        // Once the scheduled time has passed, cancel the alarm that delivers this broadcast
        if(count <= currentTimeMillis) {
            Log.d("count2", "ok");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.cancel matches pending intents by request code and filter-equal intent
            // (extras ignored), so this targets an alarm registered with code 0 for this intent.
            PendingIntent i = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(i);

        }
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// Builds the notification and issues it.
       mNotifyMgr.notify(mId, mBuilder.build());


    }
}
