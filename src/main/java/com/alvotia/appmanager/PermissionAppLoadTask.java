/*
 * Finds, off the UI thread, the installed apps that belong on one permission tab and hands them to
 * MainActivity's permission list. onPreExecute shows the loading bar and disables the list.
 * doInBackground passes its String[][] arguments to loadApps, which builds one AppInfo per
 * matching package. onPostExecute then hands that list to updateList on the UI thread. The task
 * reads and writes the activity's loadingBar, recyclerView, permissionList and permissionAdapter
 * directly, so those views must exist while it runs. As with any AsyncTask, an instance can be
 * executed only once.
 */
package com.alvotia.appmanager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.alvotia.appmanager.appinfo.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps for the permission screen off the UI thread, then gives them to the activity's
 * adapter.
 */
class PermissionAppLoadTask extends AsyncTask {

    private Context context;
    /**
     * Package-visible so that updateList and the pre-execute step can reach the activity's list,
     * bar and adapter. The task holds this reference until it finishes.
     */
    final MainActivity activity;
    private int type;// 3: apps with a notification listener service, otherwise apps holding the given permission

    /**
     * type only picks the branch in loadApps. Any value other than 3 means a lookup by held
     * permission.
     */
    PermissionAppLoadTask(MainActivity mainActivity, int type, Context ctx) {
        activity = mainActivity;
        this.type = type;
        this.context = ctx;
    }

    /**
     * getPackagesHoldingPermissions needs API 18, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected List loadApps(String[]... perms) {
        // Read Android package information
        List pkgAppsList = new ArrayList();

        PackageManager oPackageManager = this.context.getPackageManager();

        // Type 3 looks at the services each app declares instead of the permissions it holds.
        if (this.type == 3) {
            // Without GET_SERVICES, pi.services stays empty. Packages with no services still give
            // null, hence the check below.
            List<PackageInfo> list = oPackageManager.getInstalledPackages(PackageManager.GET_META_DATA |
                    PackageManager.GET_SERVICES);
            for (PackageInfo pi : list) {
                ServiceInfo[] sis = pi.services;
                if (sis != null) {
                    for (ServiceInfo si : sis) {
                        // si.permission is the permission a caller must hold to bind the service.
                        // A notification listener service declares
                        // BIND_NOTIFICATION_LISTENER_SERVICE there, so this matches listener
                        // services, not apps that merely request that permission.
                        if("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE".equals(si.permission)) {
                            try {
                                // A package removed between the listing and this lookup throws
                                // NameNotFoundException, and is then skipped by the catch below.
                                ApplicationInfo applicationInformation = oPackageManager.getApplicationInfo(pi.packageName, PackageManager.GET_META_DATA);

                                // (flags & FLAG_SYSTEM) != 0 is true only for packages installed
                                // as part of the system image.
                                AppInfo appInfo = new AppInfo(oPackageManager.getApplicationLabel(applicationInformation).toString(), pi.packageName,
                                        pi.firstInstallTime,pi.lastUpdateTime, pi.versionName, oPackageManager.getApplicationIcon(pi.packageName), (applicationInformation.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                                // A negative size makes the adapters leave the size text
                                // blank.
                                appInfo.setSizeInMb(-1f);
                                pkgAppsList.add(appInfo);
                                // Stop at the first listener service, so a package with several of
                                // them is listed only once.
                                break;
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        } else {
            // Only the first permission array is used. Calling with no arguments throws
            // ArrayIndexOutOfBoundsException.
            List list = oPackageManager.getPackagesHoldingPermissions(perms[0], PackageManager.GET_PERMISSIONS);
            Log.d("HMAM", "size pkg = " + list.size());
            // getPackagesHoldingPermissions matches a package that holds any one of the given
            // permissions, and lists it once even if it holds several. For example, Messenger with
            // READ_SMS and SEND_SMS yields one row.
            for (Object pkg: list) {
                PackageInfo p = (PackageInfo)pkg;
                try {
                    ApplicationInfo applicationInformation = oPackageManager.getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);

                    AppInfo appInfo = new AppInfo(oPackageManager.getApplicationLabel(applicationInformation).toString(), p.packageName,
                            p.firstInstallTime,p.lastUpdateTime, p.versionName, oPackageManager.getApplicationIcon(p.packageName), (applicationInformation.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                    appInfo.setSizeInMb(-1f);
                    pkgAppsList.add(appInfo);
                }
                catch (PackageManager.NameNotFoundException e) {
                    // A package uninstalled between the listing and this lookup is left out of the
                    // result.
                    e.printStackTrace();
                }
            }
        }

        // Never null. When nothing matches or every lookup fails, this is an empty list.
        return pkgAppsList;
    }

    /**
     * Runs on the UI thread. permissionList keeps every loaded app, because the adapter does its
     * own system-app filtering.
     */
    protected void updateList(List result) {
        // Undoes what onPreExecute did: hides the bar and re-enables the list.
        activity.loadingBar.setVisibility(View.INVISIBLE);
        activity.recyclerView.setEnabled(true);
        // The same list object keeps being used, and its contents are replaced, so rows from a
        // previously shown tab never mix with these.
        activity.permissionList.clear();
        activity.permissionList.addAll(result);
        // The adapter is set before setApps so the RecyclerView switches from whatever it showed,
        // such as the uninstall list, to the permission adapter.
        activity.recyclerView.setAdapter(activity.permissionAdapter);
        activity.permissionAdapter.setApps(activity.permissionList);
    }

    /**
     * The annotation is repeated here because this method calls the API-18 loadApps.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected Object doInBackground(Object[] args) {
        // At runtime args must be a String[][], or this cast throws ClassCastException.
        return loadApps((String[][])args);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground always returns loadApps's List.
        updateList((List)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list stays disabled until updateList re-enables it.
        activity.loadingBar.setVisibility(View.VISIBLE);
        activity.recyclerView.setEnabled(false);
    }
}
