/*
 * Orders AppInfo objects by label for AppLoadTask's result list. String.compareTo is
 * case-sensitive, so "Zoom" sorts before "apps".
 */
package com.alvotia.appmanager;

import com.alvotia.appmanager.appinfo.AppInfo;

import java.util.Comparator;

class AppLoadNameComparator implements Comparator {
    final AppLoadTask task;

    AppLoadNameComparator(AppLoadTask task) {
        this.task = task;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareByName((AppInfo)first, (AppInfo)second);
    }

    public int compareByName(AppInfo first, AppInfo second) {
        return first.getName().compareTo(second.getName());
    }
}
