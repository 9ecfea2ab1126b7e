/*
 * Forwards a floating-action-button click to MainActivity.uninstallSelected, which starts one
 * uninstall request per selected package.
 */
package com.alvotia.appmanager;

import android.view.View;

class FabClickListener implements View.OnClickListener {
    final MainActivity activity;

    FabClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.uninstallSelected();
    }
}
