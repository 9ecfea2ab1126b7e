package com.alvotia.appmanager;

import android.view.View;

/**
 * Floating button that starts uninstalling every selected package.
 */
class FabClickListener implements View.OnClickListener {
    final MainActivity activity;

    FabClickListener(MainActivity mainactivity) {
        this.activity = mainactivity;
    }

    @Override
    public void onClick(View view) {
        activity.uninstallSelected();
    }
}
