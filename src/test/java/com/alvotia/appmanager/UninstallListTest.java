/*
 * Tests the uninstall list that MainActivity shows first: sorting and row texts, picking rows and
 * the FAB's uninstall intents, and the system-app toggle. It also covers the app list cached in
 * the preferences and how package broadcasts change what is shown. Each test starts the device
 * with sample apps, where App Manager is always present as the app's own package, and reads the
 * rows back by position.
 */
package com.alvotia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UninstallListTest extends AppTest {

    @Test
    public void startListsUserAppsSortedByLabelWithVersionDateAndSize() throws Exception {
        // Settings is a system app, so only App Manager, Dialer and Notes show, sorted by label.
        start(NOTES, SETTINGS, DIALER);
        assertEquals(Arrays.asList("App Manager", "Dialer", "Notes"), names());
        View dialer = row(1);
        assertEquals("Version 7.2", text(dialer, R.id.txt_version));
        // Device stamps every install with the current time, so the expected date is today's,
        // formatted in the default locale.
        assertEquals("Installed on " + new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date()),
                text(dialer, R.id.txt_date_install));
        // The size comes from the package stats, through AppLoadSizeObserver.
        assertEquals("3.00 MB", text(dialer, R.id.txt_size));
        assertEquals("5.00 MB", text(row(2), R.id.txt_size));
    }

    @Test
    public void tappingARowPicksItAndTappingAgainUnpicksIt() throws Exception {
        start(NOTES, DIALER);
        row(1).performClick();
        // A picked row's background is the yellow colour resource; an unpicked one is plain white.
        assertEquals(activity.getResources().getColor(R.color.yellow), background(row(1)));
        row(1).performClick();
        assertEquals(Color.WHITE, background(row(1)));
        clickFab();
        // With nothing picked, the FAB starts no intent.
        assertNull(nextStarted());

        row(1).performClick();
        clickFab();
        assertEquals("package:com.example.dialer", nextStarted().getDataString());
    }

    @Test
    public void fabUninstallsEachPickedAppThenClearsTheSelection() throws Exception {
        start(NOTES, DIALER);
        row(1).performClick();
        row(2).performClick();
        clickFab();
        Set<String> uninstalled = new HashSet<String>();
        // Each picked app gets its own ACTION_UNINSTALL_PACKAGE intent, and the set ignores the
        // order they start in.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
            uninstalled.add(intent.getDataString());
        }
        assertEquals(new HashSet<String>(Arrays.asList("package:com.example.dialer", "package:com.example.notes")), uninstalled);
        // The FAB cleared the selection, so the row is white again and a second press starts
        // nothing.
        assertEquals(Color.WHITE, background(row(1)));
        clickFab();
        assertNull(nextStarted());
    }

    @Test
    public void systemAppsItemFlipsTheCurrentList() throws Exception {
        start(NOTES, SETTINGS, DIALER);
        // The toggle is the first toolbar menu item. Showing system apps keeps the sort by label.
        toggleSystemApps();
        assertEquals(Arrays.asList("App Manager", "Dialer", "Notes", "Settings"), names());
        toggleSystemApps();
        assertEquals(Arrays.asList("App Manager", "Dialer", "Notes"), names());

        // On the call tab the toggle applies to the permission list, and Settings also holds
        // CALL_PHONE.
        navigate(R.id.nav_call_permission);
        assertEquals(Arrays.asList("Dialer"), names());
        toggleSystemApps();
        assertEquals(new HashSet<String>(Arrays.asList("Dialer", "Settings")), new HashSet<String>(names()));
    }

    @Test
    public void nextLaunchRebuildsTheListFromTheCache() throws Exception {
        start(NOTES, DIALER);
        // A finished first load clears isLoad and saves one cache entry per listed app. With App
        // Manager included, that makes three.
        assertFalse(prefs().getBoolean("isLoad", true));
        Set<String> cache = new HashSet<String>(prefs().getStringSet("app_list", null));
        assertEquals(3, cache.size());
        long installed = activity.getPackageManager().getPackageInfo("com.example.dialer", 0).firstInstallTime;
        // An entry joins label, version, system flag, package name, first install time and last
        // update time with @@.
        assertTrue(cache.contains("Dialer@@7.2@@false@@com.example.dialer@@" + installed + "@@" + installed));
        // This entry has too few fields; the cached launch below skips it rather than failing.
        cache.add("Broken@@entry");
        prefs().edit().putStringSet("app_list", cache).commit();
        // Destroying the activity leaves the cache and isLoad in the preferences for the next
        // launch.
        controller.pause().stop().destroy();

        // An app installed with no broadcast isn't in the cache, so a cached launch doesn't show it.
        Device.install(MESSENGER);
        relaunch();
        assertEquals(Arrays.asList("App Manager", "Dialer", "Notes"), names());
        // Cached entries carry no icon, yet the rebuilt row still has an icon drawable.
        assertNotNull(((android.widget.ImageView) row(1).findViewById(R.id.image)).getDrawable());
        // The size comes from the package stats, through AppSizeObserver.
        assertEquals("3.00 MB", text(row(1), R.id.txt_size));

        // An empty cache makes the launch load from the package manager, which now finds
        // Messenger.
        prefs().edit().putStringSet("app_list", new HashSet<String>()).commit();
        relaunch();
        assertEquals(Arrays.asList("App Manager", "Dialer", "Messenger", "Notes"), names());
    }

    @Test
    public void packageChangesUpdateTheListShown() throws Exception {
        start(NOTES);
        Device.install(DIALER);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.dialer");
        // The added app goes to the top rather than into sorted order, gets its size from its
        // stats, and sets isLoad for the next launch.
        assertEquals(Arrays.asList("Dialer", "App Manager", "Notes"), names());
        assertEquals("3.00 MB", text(row(0), R.id.txt_size));
        assertTrue(prefs().getBoolean("isLoad", false));

        // isLoad is cleared by hand to show that a replace changes neither the rows nor the flag.
        prefs().edit().putBoolean("isLoad", false).commit();
        deliver(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        assertEquals(Arrays.asList("Dialer", "App Manager", "Notes"), names());
        assertFalse(prefs().getBoolean("isLoad", true));

        // A removal drops the named package's row and sets isLoad again.
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(Arrays.asList("Dialer", "App Manager"), names());
        assertTrue(prefs().getBoolean("isLoad", false));

        navigate(R.id.nav_call_permission);
        // On the call tab, removing Dialer, its only app, leaves no rows.
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.dialer");
        assertEquals(Arrays.asList(), names());
    }

    @Test
    public void picksStayOnTheirAppsWhenRowsAboveThemComeAndGo() throws Exception {
        start(NOTES, DIALER, MESSENGER);
        // Picks Dialer (row 1) and Notes (row 3). After Dialer is removed, row 1 is Messenger,
        // which is picked too. Fitness is then added at the top, pushing Messenger to row 2 and
        // Notes to row 3.
        row(1).performClick();
        row(3).performClick();
        deliver(Intent.ACTION_PACKAGE_REMOVED, "com.example.dialer");
        row(1).performClick();
        Device.install(FITNESS);
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.fitness");
        assertEquals(Arrays.asList("Fitness", "App Manager", "Messenger", "Notes"), names());
        int yellow = activity.getResources().getColor(R.color.yellow);
        assertEquals(Color.WHITE, background(row(1)));
        assertEquals(yellow, background(row(2)));
        assertEquals(yellow, background(row(3)));
        // Unpicking Messenger leaves Notes as the only pick. Dialer's pick went with its row, so
        // exactly one intent starts.
        row(2).performClick();
        clickFab();
        assertEquals("package:com.example.notes", nextStarted().getDataString());
        assertNull(nextStarted());
    }

    @Test
    public void packageChangeWithNoActivityRunningDoesNothing() throws Exception {
        // No activity was started, and noActivityYet cleared the instance, so the receiver updates
        // nothing and writes no preferences.
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.dialer");
        assertFalse(prefs().contains("isLoad"));
    }

    private void relaunch() {
        // No intent is needed, since the apps installed by start are still on the device.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Device.idle();
    }

    private void toggleSystemApps() {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Device.idle();
    }

    private static int background(View row) {
        // Rows use a ColorDrawable background whether picked or not, so the cast holds for both.
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
