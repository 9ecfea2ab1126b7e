/*
 * Gives the same case-sensitive label ordering as AppLoadNameComparator. MainActivity.onCreate
 * uses it to sort apps rebuilt from cached entries, because the cache set keeps no order.
 */
package com.alvotia.appmanager;

import com.alvotia.appmanager.appinfo.AppInfo;

import java.util.Comparator;

class AppNameComparator implements Comparator {
    final MainActivity activity;

    AppNameComparator(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByName((AppInfo)first, (AppInfo)second);
    }

    public int compareByName(AppInfo first, AppInfo second) {
        return first.getName().compareTo(second.getName());
    }
}
