/*
 * Holds the display data for one app: name, package name, version, first-install and last-update
 * times, icon, a system-app flag and a size in megabytes. The full constructor sets everything
 * except the size. Afterwards only the icon and the size can be changed, through their setters.
 * The other values are read back through getters.
 */
package com.alvotia.appmanager.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private long firstInstallTime;
    private long lastUpdateTime;
    private String name, packageName, versionName;
    private Drawable icon;
    private boolean systemApp;

    /**
     * Stays 0 until setSizeInMb is called, since neither constructor assigns it.
     */
    private float sizeInMb;

    /**
     * Leaves every field at its Java default: null name, package, version and icon, zero times and
     * size, and systemApp false.
     */
    public AppInfo() {
    }

    /**
     * Only icon and size can change after this; the other fields have no setters.
     */
    public AppInfo(String name, String packageName, long firstInstallTime, long lastUpdateTime, String versionName, Drawable icon, boolean systemApp) {
        this.name = name;
        this.packageName = packageName;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.versionName = versionName;
        this.icon = icon;
        this.systemApp = systemApp;
    }

    public void setSizeInMb(float sizeInMb) {
        this.sizeInMb = sizeInMb;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public float getSizeInMb() {
        return sizeInMb;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }
}
