/*
 * Posts at most one reminder notification per start, if the battery_optimize_notification
 * preference is on, and then stops itself whatever the preference.
 */
package com.telsatra.batterysaver.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telsatra.batterysaver.R;
import com.telsatra.batterysaver.Utils.Utils;

/** Started by MenuActivity's alarm: reminds to optimize the battery while that option is on. */
public class OptimizeNotification extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((Boolean) Utils.getValueFromPreference(this, Boolean.class, "battery_optimize_notification", false)) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(2, BatteryTrack.notification(this,
                    getString(R.string.optimize_text)).setContentIntent(PendingIntent.getActivity(this, 0, launch, 0))
                    .setAutoCancel(true).build());
        }
        stopSelf();
        // Not sticky: the work is done in one pass, so the system need not restart the service.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
