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

import com.alvotia.appmanager.appinfo.AppInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Scans installed apps on a worker thread, caches one entry per app in the "app_list" preference
 * set, and hands the sorted list to MainActivity on the main thread.
 */
class AppLoadTask extends AsyncTask {
    final MainActivity activity;
    private Context context;

    AppLoadTask(MainActivity mainactivity, Context context1) {
        this.activity = mainactivity;
        context = context1;
    }

    /**
     * Same reflection call as MainActivity.loadAppSize. Results go to AppLoadSizeObserver
     * asynchronously, and failures are only logged.
     */
    private void loadPackageSize(PackageManager packagemanager, String s, AppInfo appinfo) {
        Method method;
        try {
            method = packagemanager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(packagemanager, s, new AppLoadSizeObserver(this, appinfo));
        }
        catch(NoSuchMethodException nosuchmethodexception) {
            nosuchmethodexception.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
        catch(InvocationTargetException invocationtargetexception) {
            invocationtargetexception.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
        catch(IllegalAccessException illegalaccessexception) {
            illegalaccessexception.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
    }

    protected List loadInstalledApps(Void... voids) {
        List arraylist = new ArrayList();
        SharedPreferences.Editor editor = activity.getSharedPreferences("share_pref", 0).edit();
        List arraylist1 = new ArrayList();
        PackageManager packagemanager = context.getPackageManager();
        List<ApplicationInfo> list = packagemanager.getInstalledApplications(128);
        if(list != null && list.size() > 0) {
            // An app that can't be looked up, such as one removed mid-scan, is skipped; the scan
            // goes on with the rest.
            for(ApplicationInfo applicationinfo : list) {
                try {
                    PackageInfo packageinfo = packagemanager.getPackageInfo(applicationinfo.packageName, 128);
                    AppInfo appinfo = new AppInfo(packagemanager.getApplicationLabel(applicationinfo).toString(), applicationinfo.packageName, packageinfo.firstInstallTime, packageinfo.lastUpdateTime, packageinfo.versionName, packagemanager.getApplicationIcon(applicationinfo.packageName), (applicationinfo.flags & 1) != 0);
                    // Entry layout: name@@version@@system@@package@@firstInstall@@lastUpdate
                    StringBuffer stringbuffer = new StringBuffer();
                    // MainActivity.onCreate parses these six fields back by index, so field order
                    // and count must stay in step with it.
                    stringbuffer.append(appinfo.getName()).append("@@").append(appinfo.getPath()).append("@@").append(appinfo.isSystemApp()).append("@@").append(appinfo.getPackageName()).append("@@").append(appinfo.getLastModified()).append("@@").append(appinfo.getSize());
                    String entry = stringbuffer.toString();
                    loadPackageSize(packagemanager, applicationinfo.packageName, appinfo);
                    arraylist.add(appinfo);
                    arraylist1.add(entry);
                }
                catch(PackageManager.NameNotFoundException namenotfoundexception) {
                    namenotfoundexception.printStackTrace();
                }
            }
        }
        Collections.sort(arraylist, new AppLoadNameComparator(this));
        // The cache is written even when the list is empty; MainActivity re-queries on an empty
        // set. Duplicate entries collapse in the set.
        editor.putStringSet("app_list", new HashSet(arraylist1)).apply();
        return arraylist;
    }

    protected void onAppsLoaded(List list) {
        // Ends the loading state that onPreExecute started and re-enables the list.
        activity.loadingBar.setVisibility(4);
        activity.recyclerView.setEnabled(true);
        // Refills the activity's existing list rather than replacing the field.
        activity.appList.clear();
        activity.appList.addAll(list);
        activity.recyclerView.setAdapter(activity.uninstallAdapter);
        activity.uninstallAdapter.setApps(activity.appList);
        Snackbar.make(activity.recyclerView, "Click on application to select", Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected Object doInBackground(Object aobj[]) {
        return loadInstalledApps();
    }

    @Override
    protected void onPostExecute(Object obj) {
        onAppsLoaded((List)obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingBar.setVisibility(0);
        activity.recyclerView.setEnabled(false);
    }
}
