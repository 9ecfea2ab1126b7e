/*
 * Receives the package-size result that AppLoadTask requests and stores the code size, in
 * megabytes, on the AppInfo it was built for. It does not refresh any view.
 */
package com.alvotia.appmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.alvotia.appmanager.appinfo.AppInfo;

class AppLoadSizeObserver extends IPackageStatsObserver.Stub {
    final AppLoadTask task;
    final AppInfo appInfo;

    AppLoadSizeObserver(AppLoadTask task, AppInfo appInfo) {
        this.task = task;
        this.appInfo = appInfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        // 1048576 is 1024×1024, so a 5242880-byte code size becomes 5.0. Only codeSize is counted;
        // data and cache sizes are ignored.
        appInfo.setSizeInMb(stats.codeSize / 1048576F);
    }
}
