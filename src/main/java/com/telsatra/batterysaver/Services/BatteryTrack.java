/*
 * Keeps a foreground notification, id 1, showing the battery percentage while the
 * fixed_notification preference is on. Each start checks that preference: off stops the service,
 * on registers a battery receiver once. Every battery broadcast rebuilds the text through the
 * shared notification builder and re-posts it with startForeground, which replaces the earlier
 * text. onDestroy undoes the registration and removes the notification.
 */
package com.telsatra.batterysaver.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.telsatra.batterysaver.R;
import com.telsatra.batterysaver.Utils.Utils;

/** Keeps a fixed notification of the battery level while that option is on. */
public class BatteryTrack extends Service {

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent battery) {
            // Integer percent from level and scale, e.g. level 57 of scale 100 gives 57, and 3 of
            // 4 gives 75; a missing scale counts as 100.
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            startForeground(1, notification(context, getString(R.string.battery_level, level)).setOngoing(true).build());
        }
    };

    /**
     * Set once the receiver is registered, so repeated starts register only once and onDestroy
     * unregisters only what was registered.
     */
    private boolean tracking;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!(Boolean) Utils.getValueFromPreference(this, Boolean.class, "fixed_notification", false)) {
            stopSelf();
        } else if (!tracking) {
            tracking = true;
            // The broadcast is sticky: registering hands back the current level.
            batteryReceiver.onReceive(this,
                    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
        return START_STICKY;
    }

    /** Starts a notification on the app's one channel. */
    static NotificationCompat.Builder notification(Context context, String text) {
        // Channels exist only from Android O; OptimizeNotification posts on this same "battery"
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "battery", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, "battery").setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(text);
    }

    @Override
    public void onDestroy() {
        if (tracking) {
            unregisterReceiver(batteryReceiver);
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
