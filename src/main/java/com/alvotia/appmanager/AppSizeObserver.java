/*
 * Receives the package-size result requested by MainActivity.loadAppSize and stores the code size
 * in megabytes on its AppInfo. It then asks uninstallAdapter, on the UI thread, to rebind every
 * row.
 */
package com.alvotia.appmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.alvotia.appmanager.appinfo.AppInfo;

class AppSizeObserver extends IPackageStatsObserver.Stub {
    final MainActivity activity;
    final AppInfo appInfo;

    AppSizeObserver(MainActivity mainActivity, AppInfo appInfo) {
        this.activity = mainActivity;
        this.appInfo = appInfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // 1024×1024 bytes per megabyte, so 2097152 bytes becomes 2.0.
        appInfo.setSizeInMb(stats.codeSize / 1048576F);
        // Rows may have been bound before the size arrived, so they are bound again.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.uninstallAdapter.notifyDataSetChanged();
            }
        });
    }
}
