package com.alvotia.appmanager;

import com.alvotia.appmanager.appinfo.AppInfo;

import java.util.Comparator;

/**
 * Orders AppInfo by label with case-sensitive String.compareTo, so "Zoo" sorts before "apple". A
 * null label throws.
 */
class AppNameComparator implements Comparator {
    final MainActivity activity;

    AppNameComparator(MainActivity mainactivity) {
        this.activity = mainactivity;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByName((AppInfo)obj, (AppInfo)obj1);
    }

    public int compareByName(AppInfo appinfo, AppInfo appinfo1) {
        return appinfo.getName().compareTo(appinfo1.getName());
    }
}
