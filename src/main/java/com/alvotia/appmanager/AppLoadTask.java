/*
 * Scans installed applications on a background thread, builds an AppInfo for each, sorts them by
 * label and caches one text entry per app in "share_pref" under "app_list". MainActivity.onCreate
 * reads these entries back on later launches. onPreExecute shows the progress bar and disables the
 * list, doInBackground runs the scan, and onPostExecute refills the activity's appList and hands
 * it to uninstallAdapter. Sizes are requested per app during the scan and written later by
 * AppLoadSizeObserver, so they can arrive after the list is already shown.
 */
package com.alvotia.appmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.alvotia.appmanager.appinfo.AppInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class AppLoadTask extends AsyncTask {
    /**
     * Activity whose views and lists the UI-thread callbacks update; it also supplies the
     * preferences editor.
     */
    final MainActivity activity;
    /**
     * Source of the PackageManager used for the scan; MainActivity passes itself for both
     * constructor arguments.
     */
    private Context context;

    AppLoadTask(MainActivity mainActivity, Context context) {
        this.activity = mainActivity;
        this.context = context;
    }

    /**
     * getPackageSizeInfo is not in the public PackageManager API, so it is looked up and called by
     * reflection. The result comes back later through AppLoadSizeObserver. A reflection failure is
     * logged, and the app gets no size from this call.
     */
    private void loadPackageSize(PackageManager packageManager, String packageName, AppInfo appInfo) {
        try {
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(packageManager, packageName, new AppLoadSizeObserver(this, appInfo));
        }
        catch(NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
        catch(InvocationTargetException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
        catch(IllegalAccessException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
    }

    /**
     * Builds the sorted list that onPostExecute receives. A null or empty result from
     * getInstalledApplications yields an empty list and still stores an empty "app_list", which
     * makes the next launch scan again.
     */
    protected List loadInstalledApps(Void... voids) {
        List apps = new ArrayList();
        SharedPreferences.Editor editor = activity.getSharedPreferences("share_pref", Context.MODE_PRIVATE).edit();
        List entries = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if(list != null && list.size() > 0) {
            // An app that can't be looked up, such as one removed mid-scan, is skipped; the scan
            // goes on with the rest.
            for(ApplicationInfo applicationInfo : list) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
                    // The system flag comes from FLAG_SYSTEM in the application flags. The icon
                    // lookup can also throw NameNotFoundException, and that skips the app.
                    AppInfo appInfo = new AppInfo(packageManager.getApplicationLabel(applicationInfo).toString(), applicationInfo.packageName, packageInfo.firstInstallTime, packageInfo.lastUpdateTime, packageInfo.versionName, packageManager.getApplicationIcon(applicationInfo.packageName), (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                    // Entry layout: name@@version@@system@@package@@firstInstall@@lastUpdate
                    StringBuffer entry = new StringBuffer();
                    // A label or version containing "@@" splits into more than six fields, and
                    // MainActivity.onCreate drops such entries when reading them back. A null
                    // version is written as the text "null".
                    entry.append(appInfo.getName()).append("@@").append(appInfo.getVersionName()).append("@@").append(appInfo.isSystemApp()).append("@@").append(appInfo.getPackageName()).append("@@").append(appInfo.getFirstInstallTime()).append("@@").append(appInfo.getLastUpdateTime());
                    // Only starts the request; the size is set on appInfo later, from another
                    // thread.
                    loadPackageSize(packageManager, applicationInfo.packageName, appInfo);
                    apps.add(appInfo);
                    entries.add(entry.toString());
                }
                catch(PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Sorting here suffices because the cached entries below go into a set and carry no order.
        Collections.sort(apps, new AppLoadNameComparator(this));
        // Identical entry strings collapse into one in the HashSet. apply() writes in the
        // background, so the call returns before the file is saved.
        editor.putStringSet("app_list", new HashSet(entries)).apply();
        return apps;
    }

    /**
     * Runs on the UI thread through onPostExecute. appList is cleared and refilled in place, so it
     * stays the same object that addAppItem and removeAppItem index into.
     */
    protected void onAppsLoaded(List list) {
        activity.loadingBar.setVisibility(View.INVISIBLE);
        activity.recyclerView.setEnabled(true);
        activity.appList.clear();
        activity.appList.addAll(list);
        activity.recyclerView.setAdapter(activity.uninstallAdapter);
        activity.uninstallAdapter.setApps(activity.appList);
        Snackbar.make(activity.recyclerView, "Click on application to select", Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return loadInstalledApps();
    }

    @Override
    protected void onPostExecute(Object result) {
        onAppsLoaded((List)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingBar.setVisibility(View.VISIBLE);
        activity.recyclerView.setEnabled(false);
    }
}
