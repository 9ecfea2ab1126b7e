package com.alvotia.appmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.alvotia.appmanager.appinfo.AppInfo;

class AppLoadSizeObserver extends IPackageStatsObserver.Stub {
    final AppLoadTask task;
    final AppInfo appInfo;

    AppLoadSizeObserver(AppLoadTask appload, AppInfo appinfo) {
        this.task = appload;
        appInfo = appinfo;
    }

    @Override
    public void onGetStatsCompleted(PackageStats packagestats, boolean flag) {
        // Converts bytes to MiB by dividing by 1024 × 1024; for example, 5242880 bytes becomes
        // 5.0. Only codeSize is counted.
        float f = (float)packagestats.codeSize * 1.0F / 1.048576E06F;
        appInfo.setProgress(f);
    }
}
