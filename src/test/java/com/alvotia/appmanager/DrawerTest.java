/*
 * Tests the navigation drawer of MainActivity: each permission tab's apps and snackbar, switching
 * between tabs and the uninstall list, the share, rate and about items, back handling, and the
 * banner and interstitial ads. Each test starts the device with its own apps and acts through the
 * drawer menu, the FAB or a broadcast. It then checks the rows, the snackbar text or the intents
 * that were started.
 */
package com.alvotia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;

public class DrawerTest extends AppTest {
    /**
     * Two listener permissions give one package two listener services. This checks that the
     * notification tab still lists the app only once.
     */
    static final String NOTIFIER = "com.example.notifier|Notifier|3.0|1048576|false|"
            + "BIND_NOTIFICATION_LISTENER_SERVICE,BIND_NOTIFICATION_LISTENER_SERVICE";
    /**
     * Holds only PACKAGE_USAGE_STATS, and is the only app expected on the data usage tab.
     */
    static final String TRACKER = "com.example.tracker|Tracker|1.0|1048576|false|PACKAGE_USAGE_STATS";

    @Test
    public void permissionTabsListTheAppsHoldingTheirGroup() throws Exception {
        // Messenger's READ_SMS, SEND_SMS and READ_CONTACTS put it on the SMS, contacts and
        // dangerous tabs. Notes holds nothing and appears on none.
        start(NOTES, DIALER, MESSENGER, NOTIFIER, FITNESS, TRACKER);
        assertTab(R.id.nav_permission, "These apps can receive, read and send SMS and MMS messages", "Messenger");
        assertTab(R.id.nav_call_permission, "These apps can read, create call logs and call phone", "Dialer");
        assertTab(R.id.nav_contact_permission, "These apps can read and create contacts", "Messenger");
        assertTab(R.id.nav_data_usage_permission, "These apps can track data usage of all apps on the device", "Tracker");
        assertTab(R.id.nav_body_sensor_permission, "These apps can use body sensor of the device", "Fitness");
        assertTab(R.id.nav_danger_permission, "These apps can send messages and call phone", "Dialer", "Messenger");
        assertTab(R.id.nav_notification_permission, "These apps can read content from notification", "Notifier");
        // Rows from the permission task carry no size, so their size text is empty.
        assertEquals("", text(row(0), R.id.txt_size));

        // Picking Notifier on the notification tab and pressing the FAB uninstalls that package,
        // so the FAB acts on the current tab's picks.
        row(0).performClick();
        clickFab();
        assertEquals("package:com.example.notifier", nextStarted().getDataString());
    }

    @Test
    public void changingTabClearsTheSelectionAndUninstallTabReloadsOnlyAfterAChange() throws Exception {
        start(NOTES, DIALER);
        // Row 1 is Dialer, because App Manager sorts first on the uninstall list.
        row(1).performClick();
        navigate(R.id.nav_call_permission);
        row(0).performClick();
        navigate(R.id.nav_uninstall);
        clickFab();
        // Each tab change dropped the pick made before it, so the FAB starts nothing.
        assertNull(nextStarted());

        Device.install(MESSENGER);
        navigate(R.id.nav_call_permission);
        navigate(R.id.nav_uninstall);
        // Messenger was installed with no broadcast, and nothing has changed since the last load,
        // so the round trip shows the old list without it.
        assertEquals(Arrays.asList("App Manager", "Dialer", "Notes"), names());

        navigate(R.id.nav_call_permission);
        // The removal broadcast only reaches the app; Notes stays on the fake device. Returning to
        // the uninstall tab after this change reloads it, which now lists Messenger and still
        // lists Notes.
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        navigate(R.id.nav_uninstall);
        assertEquals(Arrays.asList("App Manager", "Dialer", "Messenger", "Notes"), names());
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        start();
        // The share item starts a plain-text send intent with a subject and the store link as
        // extras.
        navigate(R.id.nav_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Manage all apps by App Manager", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://play.google.com/store/apps/details?id=com.alvotia.appmanager",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebLink() throws Exception {
        start();
        navigate(R.id.nav_rate);
        // The market: link is started while nothing checks whether any activity can take it.
        assertEquals("market://details?id=com.alvotia.appmanager", nextStarted().getDataString());

        // No store app here: only a browser takes the link.
        String web = "http://play.google.com/store/apps/details?id=com.alvotia.appmanager";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException. The market link now fails, and the web link, which the
        // browser takes, is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigate(R.id.nav_rate);
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        start();
        navigate(R.id.nav_about);
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The flags must match exactly, so any extra flag fails this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, about.getFlags());
        // The started intent launches a fresh AboutActivity, whose content is the single TextView.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        View content = screen.findViewById(android.R.id.content);
        // 1.0 is the version name of the app's own package under test.
        assertEquals("App Manager\nVersion 1.0", ((TextView) ((android.view.ViewGroup) content).getChildAt(0)).getText().toString());
    }

    @Test
    public void backClosesAnOpenDrawerElseLeaves() throws Exception {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false skips the opening animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        // The first back press closes the open drawer instead of leaving.
        activity.onBackPressed();
        Device.idle();
        // Drawing ends the closing slide; Robolectric doesn't draw, so this does its part.
        drawer.computeScroll();
        Device.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back falls through to the default and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWithANetwork() throws Exception {
        start();
        // With Robolectric's default, connected network the banner is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Marks both mobile and wifi as disconnected.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        // A new activity is built so that its setup sees the disconnected networks.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void everyThirdClickShowsALoadedInterstitialElseLoadsOne() throws Exception {
        start();
        // Read by reflection. After start the ad already reports as loaded.
        InterstitialAd interstitial = (InterstitialAd) field("interstitialAd");
        assertTrue(interstitial.isLoaded());
        final int[] shown = {0};
        // Counting onAdClosed counts the interstitials shown, since each shown one is closed here.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });
        clickFab();
        navigate(R.id.nav_share);
        assertEquals(0, shown[0]);
        // Clicks count across FAB presses and drawer items. This is the third click after FAB and
        // share, and it shows the loaded ad.
        clickFab();
        assertEquals(1, shown[0]);
        // Showing used up the ad, and this listener doesn't load another.
        assertFalse(interstitial.isLoaded());

        clickFab();
        clickFab();
        // The sixth click finds no loaded ad, so it loads one instead of showing anything.
        navigate(R.id.nav_share);
        assertEquals(1, shown[0]);
        assertTrue(interstitial.isLoaded());

        // Once closed, InterstitialListener loads the next one; on resume, one is loaded if none is.
        interstitial.setAdListener(new InterstitialListener(activity));
        interstitial.show();
        assertTrue(interstitial.isLoaded());
        // A plain AdListener takes over, so after this show no ad is loaded until the pause and
        // resume.
        interstitial.setAdListener(new AdListener());
        interstitial.show();
        controller.pause().resume();
        assertTrue(interstitial.isLoaded());
    }

    /**
     * Shows a tab and checks its apps and its snackbar. The size check catches duplicates that the
     * set comparison hides.
     */
    private void assertTab(int tab, String snackbarText, String... apps) {
        navigate(tab);
        // The permission listing has no order of its own.
        assertEquals(new HashSet<String>(Arrays.asList(apps)), new HashSet<String>(names()));
        assertEquals(apps.length, names().size());
        // Looked up by the support library's snackbar id, so the snackbar must still be on screen
        // after idle.
        assertEquals(snackbarText, ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }
}
