/*
 * Runs the settings menu, where five notification options are shown as on/off switch images, each
 * backed by a boolean preference. onCreate loads a banner ad, binds the views with initView, then
 * calls initSetting, which reads every preference and draws its switch. LayoutClick dispatches
 * taps by view id: toggle rows flip their preference and redraw the switch, and other rows open
 * rating, sharing or the About screen. The battery optimize flag also controls a one-shot alarm,
 * set 12 hours ahead, that starts OptimizeNotification. The lifecycle overrides pass pause, resume
 * and destroy on to the ad view.
 */
package com.telsatra.batterysaver.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.batterysaver.R;
import com.telsatra.batterysaver.Services.BatteryTrack;
import com.telsatra.batterysaver.Services.OptimizeNotification;
import com.telsatra.batterysaver.Utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class MenuActivity extends AppCompatActivity {

    /**
     * Holds this activity itself and is used as the Context for the intent, the pending intent and
     * the alarm service lookup.
     */
    private MenuActivity mContext;

    private ImageView back_btn;

    /**
     * Each image shows switch_on or switch_off for one preference flag; these stay null until
     * initView runs.
     */
    private ImageView lowbattery_onoff_img, optimize_onoff_img, battery_level_onoff, fixed_notification_onoff_img,
            fullcharge_onoff_img;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mContext = this;
        mAdView = findViewById(R.id.adView);
        // Builds a default ad request for the banner; the view is paused, resumed and destroyed in
        // the lifecycle overrides below.
        AdRequest adRequests = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequests);

        // The order matters: initSetting calls onoffbtn on the image fields, which would still be
        // null if initView ran after it.
        initView();
        initSetting();

    }

    private void initView() {
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuActivity.this.finish();
            }
        });

        lowbattery_onoff_img = findViewById(R.id.lowbattery_onoff);
        optimize_onoff_img = findViewById(R.id.optimize_onoff);
        battery_level_onoff = findViewById(R.id.battery_level_onoff);
        fixed_notification_onoff_img = findViewById(R.id.fixed_notification_onoff);
        fullcharge_onoff_img = findViewById(R.id.fullcharge_onoff);
    }

    /**
     * Any flag that was never saved reads as false, so on first launch every switch is drawn off
     * and no optimize alarm is set.
     */
    private void initSetting() {
        boolean low_battery_notification = getMenu("low_battery_notification");
        onoffbtn(lowbattery_onoff_img, low_battery_notification);

        boolean battery_optimize_notification = getMenu("battery_optimize_notification");
        onoffbtn(optimize_onoff_img, battery_optimize_notification);

        startOptimizeNotification();

        boolean battery_level_notification = getMenu("battery_level_notification");
        onoffbtn(battery_level_onoff, battery_level_notification);

        boolean fixed_notification = getMenu("fixed_notification");
        onoffbtn(fixed_notification_onoff_img, fixed_notification);

        boolean full_charge_notification = getMenu("full_charge_notification");
        onoffbtn(fullcharge_onoff_img, full_charge_notification);

    }

    /**
     * Does nothing when the flag is false; otherwise it schedules OptimizeNotification with action
     * "OptimizeBattery" through AlarmManager.
     */
    public void startOptimizeNotification() {
        boolean battery_optimize_notification = getMenu("battery_optimize_notification");

        if (battery_optimize_notification) {
            Intent optimizeNotificationIntent = new Intent(mContext, OptimizeNotification.class);
            optimizeNotificationIntent.setAction("OptimizeBattery");
            // Request code 0 with the same intent resolves to the same PendingIntent each call, so
            // the set below replaces any earlier alarm for it instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, optimizeNotificationIntent, 0);
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            // Fire the optimize reminder 12 hours from now
            Calendar updateTime = Calendar.getInstance();
            updateTime.setTimeInMillis(System.currentTimeMillis());
            // Calendar carries past midnight, e.g. a call at 20:00 schedules 08:00 the next day.
            updateTime.add(Calendar.HOUR_OF_DAY, 12);

            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * For each toggle row, reads the current flag, saves its inverse, then redraws that switch, so
     * the stored value and the image stay in step; an id that matches no case does nothing.
     */
    public void LayoutClick(View v) {

        switch (v.getId()) {
            case R.id.low_battery_noti_layout: {
                if (getMenu("low_battery_notification")) {
                    saveMenu("low_battery_notification", false);

                    onoffbtn(lowbattery_onoff_img, false);
                } else {
                    saveMenu("low_battery_notification", true);

                    onoffbtn(lowbattery_onoff_img, true);
                }
            }
            break;
            case R.id.battery_optimize_noti_layout: {
                if (getMenu("battery_optimize_notification")) {
                    saveMenu("battery_optimize_notification", false);

                    onoffbtn(optimize_onoff_img, false);
                } else {
                    saveMenu("battery_optimize_notification", true);

                    onoffbtn(optimize_onoff_img, true);
                }

                // Runs after the new value is saved, so the alarm is only set when the flag was
                // just switched on.
                startOptimizeNotification();
            }
            break;
            case R.id.battery_level_noti_layout: {
                if (getMenu("battery_level_notification")) {
                    saveMenu("battery_level_notification", false);

                    onoffbtn(battery_level_onoff, false);
                } else {
                    saveMenu("battery_level_notification", true);

                    onoffbtn(battery_level_onoff, true);
                }
            }
            break;
            case R.id.fixed_noti_layout: {
                if (getMenu("fixed_notification")) {
                    saveMenu("fixed_notification", false);

                    onoffbtn(fixed_notification_onoff_img, false);
                } else {
                    saveMenu("fixed_notification", true);

                    onoffbtn(fixed_notification_onoff_img, true);
                }

                // BatteryTrack is started whether the flag went on or off, after the new value has
                // been saved.
                Intent myIntent = new Intent(mContext, BatteryTrack.class);
                this.startService(myIntent);

            }
            break;
            case R.id.full_charge_noti_layout: {
                if (getMenu("full_charge_notification")) {
                    saveMenu("full_charge_notification", false);

                    onoffbtn(fullcharge_onoff_img, false);
                } else {
                    saveMenu("full_charge_notification", true);

                    onoffbtn(fullcharge_onoff_img, true);
                }

            }
            break;
            // Opens the app's store page with an ACTION_VIEW intent.
            case R.id.giverating: {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.powerbatterysaver")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.powerbatterysaver")));
                }
            }

            break;

            // Sends a plain-text message with the store link through the system chooser, titled
            // with the app name.
            case R.id.share_us: {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                try {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out my app at: " + Uri.parse("https://play.google.com/store/apps/details?id=com.example.powerbatterysaver"));
                } catch (ActivityNotFoundException anfe) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out my app at: " + Uri.parse("https://play.google.com/store/apps/details?id=com.example.powerbatterysaver"));
                }
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
            }
            break;
            case R.id.about_app: {
                Intent aboutIntent = new Intent(this, About.class);
                startActivity(aboutIntent);
            }
            break;
        }
    }


    /**
     * Stores the flag through Utils under the same key string that getMenu reads back.
     */
    private void saveMenu(String SettingName, boolean value) {
        Utils.saveToPreference(this, SettingName, value);
    }

    /**
     * Falls back to false when the key is absent.
     */
    private boolean getMenu(String SettingName) {
        return (Boolean) Utils.getValueFromPreference(this, Boolean.class, SettingName, false);
    }

    /**
     * Changes only the image; the stored preference is left untouched.
     */
    private void onoffbtn(ImageView img, boolean value) {
        if (value) {
            img.setImageResource(R.drawable.switch_on);
        } else {
            img.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause and is resumed after super.onResume
        // below.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
