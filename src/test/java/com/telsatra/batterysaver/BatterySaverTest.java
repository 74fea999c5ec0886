/*
 * Drives the menu, about screen and both notification services under Robolectric, checking saved
 * flags, switch images, started intents, alarms and posted notifications. Helpers open the menu as
 * a launcher would, toggle an option row and check its flag and image, send sticky battery
 * broadcasts, and collect notifications after idling the main looper. Service tests build the
 * service from the intent the menu started, so they follow the same path as the app.
 */
package com.telsatra.batterysaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.telsatra.batterysaver.Activity.*;
import com.telsatra.batterysaver.Services.*;
import com.telsatra.batterysaver.Utils.Utils;

import java.io.FileOutputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    private static final String URL = "https://play.google.com/store/apps/details?id=com.example.powerbatterysaver";
    /**
     * KEYS, ROWS and SWITCHES are parallel: index i names one option's preference key, clickable
     * row and switch image, from 0 low battery to 4 full charge.
     */
    private static final String[] KEYS = {"low_battery_notification", "battery_optimize_notification",
            "battery_level_notification", "fixed_notification", "full_charge_notification"};
    private static final int[] ROWS = {R.id.low_battery_noti_layout, R.id.battery_optimize_noti_layout,
            R.id.battery_level_noti_layout, R.id.fixed_noti_layout, R.id.full_charge_noti_layout};
    private static final int[] SWITCHES = {R.id.lowbattery_onoff, R.id.optimize_onoff, R.id.battery_level_onoff,
            R.id.fixed_notification_onoff, R.id.fullcharge_onoff};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launching through the package's launch intent checks that MenuActivity is the entry point,
     * not just that it can be built.
     */
    private MenuActivity open() { // as a launcher does
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MenuActivity.class, launch).setup().get();
    }

    private static int image(MenuActivity menu, int index) {
        // Reads which drawable resource the switch image was created from, so on and off are told
        // apart by resource id.
        return shadowOf(((ImageView) menu.findViewById(SWITCHES[index])).getDrawable()).getCreatedFromResId();
    }

    private static void toggle(MenuActivity menu, int index, boolean on) {
        menu.findViewById(ROWS[index]).performClick();
        // A null default makes a never-saved flag fail against both true and false.
        assertEquals(on, Utils.getValueFromPreference(menu, Boolean.class, KEYS[index], null));
        assertEquals(on ? R.drawable.switch_on : R.drawable.switch_off, image(menu, index));
    }

    private List<Notification> notifications() {
        // Idling first runs posted work, such as a receiver's re-post, before the notifications
        // are read.
        shadowOf(app.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void battery(int level) {
        // Sticky, so a receiver registered later still gets this level; scale 100 makes the level
        // equal the percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuOpensWithEachSwitchAsSaved() throws Exception {
        MenuActivity menu = open();
        View screen = menu.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Draws the whole window into a PNG under target, which needs native graphics mode.
        picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/menu.png"));
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.switch_off, image(menu, i));
            Utils.saveToPreference(menu, KEYS[i], true);
        }
        // Reopening after saving every key as true checks that the menu reads the flags on
        // creation.
        menu = open();
        for (int i = 0; i < 5; i++) {
            assertEquals(R.drawable.switch_on, image(menu, i));
        }
    }

    @Test
    public void backClosesTheMenu() {
        MenuActivity menu = open();
        // performClick is true only when the row has a click listener, and that listener must
        // finish the activity.
        assertTrue(menu.findViewById(R.id.back_btn).performClick() && menu.isFinishing());
    }

    @Test
    public void notificationRowsToggleTheirFlags() {
        MenuActivity menu = open();
        // Only rows 0, 2 and 4 are toggled here; rows 1 and 3 also start an alarm or service and
        // have their own tests.
        for (int i : new int[] {0, 2, 4}) {
            toggle(menu, i, true);
            toggle(menu, i, false);
        }
    }

    @Test
    public void rateAndShareSendTheStorePage() {
        MenuActivity menu = open();
        menu.findViewById(R.id.giverating).performClick();
        Intent rate = shadowOf(menu).getNextStartedActivity();
        // Action and data are joined so one assertion checks both the view action and the store
        // link.
        assertEquals(Intent.ACTION_VIEW + URL, rate.getAction() + rate.getData());
        menu.findViewById(R.id.share_us).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Battery Saver", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(Intent.ACTION_SEND + "text/plain", send.getAction() + send.getType());
        assertEquals("Check out my app at: " + URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppName() {
        MenuActivity menu = open();
        menu.findViewById(R.id.about_app).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        // The About activity is built from the very intent the menu started, and exactly one view
        // must show the app name.
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found, "Battery Saver", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void declaresTheC2dMessagePermission() throws Exception {
        assertNotNull(app.getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0));
    }

    @Test
    public void fixedNotificationShowsTheBatteryWhileOn() {
        MenuActivity menu = open();
        // Sending 57 before the service registers shows the sticky intent returned at registration
        // sets the first text.
        battery(57);
        toggle(menu, 3, true);
        Intent started = shadowOf(menu).getNextStartedService();
        var track = Robolectric.buildService(BatteryTrack.class, started).create().startCommand(0, 1);
        Notification fixed = notifications().get(0);
        assertEquals("Battery: 57%", shadowOf(fixed).getContentText());
        assertNotEquals(0, fixed.flags & Notification.FLAG_ONGOING_EVENT);
        // The registered receiver gets this broadcast and re-posts id 1, so the single
        // notification now reads 80%.
        battery(80);
        assertEquals("Battery: 80%", shadowOf(notifications().get(0)).getContentText());
        toggle(menu, 3, false);
        // Switching off starts an equal intent again; the service then finds the flag off and
        // stops itself.
        assertTrue(started.filterEquals(shadowOf(menu).getNextStartedService()));
        assertTrue(shadowOf(track.startCommand(0, 2).get()).isStoppedBySelf());
        track.destroy();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void optimizeReminderIsSetForTwelveHoursWhileOn() {
        MenuActivity menu = open();
        var alarms = shadowOf(menu.getSystemService(AlarmManager.class));
        toggle(menu, 1, true);
        var alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger must fall within one hour of twelve hours from now.
        assertEquals(12 * 3600_000L, alarm.getTriggerAtMs() - System.currentTimeMillis(), 3600_000L);
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("OptimizeBattery", reminder.getAction());
        Robolectric.buildService(OptimizeNotification.class, reminder).create().startCommand(0, 1);
        Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), tapped.getComponent().getClassName());
        // Switching off must also cancel the alarm.
        toggle(menu, 1, false);
        assertNull(alarms.getNextScheduledAlarm());
        app.getSystemService(NotificationManager.class).cancelAll();
        // After clearing the earlier reminder, a late start with the flag off must post nothing.
        Robolectric.buildService(OptimizeNotification.class, reminder).create().startCommand(0, 1);
        assertTrue(notifications().isEmpty());
    }
}
