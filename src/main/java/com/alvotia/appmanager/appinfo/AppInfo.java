package com.alvotia.appmanager.appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo {

    private long lastModified;
    private long size;
    private String name, packageName, path;
    private Drawable icon;
    private boolean systemApp;

    private float progress;

    /**
     * Leaves every field at its default: strings and icon null, numbers zero, systemApp false.
     */
    public AppInfo() {
    }

    /**
     * Only icon and progress can change after this; the other fields have no setters.
     */
    public AppInfo(String name, String packageName, long lastModified, long size, String path, Drawable icon, boolean systemApp) {
        this.name = name;
        this.packageName = packageName;
        this.lastModified = lastModified;
        this.size = size;
        this.path = path;
        this.icon = icon;
        this.systemApp = systemApp;
    }

    /**
     * Stored as given; no range is enforced.
     */
    public void setProgress(float progress) {
        this.progress = progress;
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

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public float getProgress() {
        return progress;
    }

    public long getLastModified() {
        return lastModified;
    }
}
