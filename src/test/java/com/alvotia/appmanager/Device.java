/*
 * Fakes installed packages on Robolectric's package manager and launches MainActivity with
 * AsyncTasks run inline. install turns one app line into a PackageInfo. start registers the app's
 * own package and every listed app before the activity is created, so the first load sees them.
 * add stamps each package with install times, package stats and an icon. An app installed after
 * start shows only once something reloads the list, for example a broadcast or a relaunch.
 */
package com.alvotia.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, on Robolectric as the device: puts apps on its package manager, each with an
 * icon and package stats, and starts MainActivity through its launcher intent. An app is one line:
 * package|label|version|size in bytes|system (true or false)|granted permissions, comma-separated
 * (a name without a dot is an android.permission). An app granted
 * BIND_NOTIFICATION_LISTENER_SERVICE declares a notification listener service guarded by it.
 */
final class Device {

    static void install(String line) {
        // The limit -1 keeps trailing empty fields. A line ending in | therefore still has an
        // empty sixth field rather than failing at fields[5].
        String[] fields = line.split("\\|", -1);
        PackageInfo info = new PackageInfo();
        info.packageName = fields[0];
        info.versionName = fields[2];
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = fields[0];
        info.applicationInfo.nonLocalizedLabel = fields[1];
        // FLAG_INSTALLED is always set. FLAG_SYSTEM is set only when the fifth field is "true",
        // with case ignored; any other text means false.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED
                | (Boolean.parseBoolean(fields[4]) ? ApplicationInfo.FLAG_SYSTEM : 0);
        // Splitting an empty string would give one empty element, so an empty field is mapped to
        // no permissions.
        String[] permissions = fields[5].isEmpty() ? new String[0] : fields[5].split(",");
        info.requestedPermissions = new String[permissions.length];
        info.requestedPermissionsFlags = new int[permissions.length];
        List<ServiceInfo> services = new ArrayList<ServiceInfo>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i].trim();
            // For example, CALL_PHONE becomes android.permission.CALL_PHONE, while a dotted name
            // is kept as written.
            info.requestedPermissions[i] = permission.contains(".") ? permission : "android.permission." + permission;
            // Each permission is marked granted, so it counts as held and not merely requested.
            info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
            if (Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(info.requestedPermissions[i])) {
                ServiceInfo service = new ServiceInfo();
                service.packageName = fields[0];
                // The index i keeps service names unique, so a line listing the listener
                // permission twice gives two distinct services in one package.
                service.name = fields[0] + ".NotificationListener" + i;
                service.permission = info.requestedPermissions[i];
                service.applicationInfo = info.applicationInfo;
                services.add(service);
            }
        }
        // Left null when there are no listeners, as PackageInfo.services is for a package without
        // services.
        info.services = services.isEmpty() ? null : services.toArray(new ServiceInfo[0]);
        add(info, Long.parseLong(fields[3]));
    }

    /** Puts the apps on the device, the app's own package too, and starts the app. */
    static ActivityController<MainActivity> start(Iterable<String> apps) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own package is re-added with 1 << 20 = 1048576 bytes of stats, so it lists
        // like the others with 1.00 MB, dates and an icon.
        add(context.getPackageManager().getPackageInfo(context.getPackageName(), 0), 1 << 20);
        for (String line : apps) {
            // Blank lines and lines starting with # are skipped, so an apps file read by Start can
            // carry comments.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                install(line);
            }
        }
        // With the inline executor, doInBackground finishes during execute. Only the callbacks
        // posted to the main looper are left for idle to run.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity through create, start and resume, so the first load has begun
        // by the time it returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Advances the paused main looper by one second. This runs everything already posted, plus
        // messages delayed by up to that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void add(PackageInfo info, long codeSize) {
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Both times are now, so the install date each row shows is today's.
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        PackageStats stats = new PackageStats(info.packageName);
        // Only codeSize is set. For example, 3145728 bytes here later shows as 3.00 MB.
        stats.codeSize = codeSize;
        device.addPackage(info, stats);
        // The alpha byte is forced to full, so each icon is an opaque colour derived from the
        // package name's hash.
        device.setApplicationIcon(info.packageName, new ColorDrawable(0xFF000000 | info.packageName.hashCode()));
    }
}
