/*
 * Builds the about screen in code as one padded TextView that shows the app label and, on a second
 * line, the version name read from the package manager. If the app's own package can't be looked
 * up, only the label is shown.
 */
package com.alvotia.appmanager;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the app's name and its version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView aboutText = new TextView(this);
        aboutText.setPadding(48, 48, 48, 48);
        try {
            aboutText.setText(getString(R.string.app_name) + "\nVersion "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            aboutText.setText(R.string.app_name);
        }
        setContentView(aboutText);
    }
}
