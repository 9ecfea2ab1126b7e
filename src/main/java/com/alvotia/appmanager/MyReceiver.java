/*
 * Reacts to package broadcasts by updating the running MainActivity's lists and setting the
 * "isLoad" preference, so the next onCreate rescans instead of trusting the cached "app_list".
 * Added packages go to addAppItem and removed ones to removeAppItem; replaced packages change
 * nothing. When no MainActivity has been created yet in this process, getInstance returns null and
 * the broadcast is ignored, the flag included.
 */
package com.alvotia.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("HMAM", "onReceive");
        if(intent != null){
            String action = intent.getAction();
            Uri uri = intent.getData();
            // For a package: URI the scheme-specific part is the package name; for example,
            // package:com.example.app gives com.example.app.
            String pkgName = uri.getEncodedSchemeSpecificPart();
            // isReplace is only logged. An update that arrives as a removal followed by an
            // addition therefore removes the row, then inserts it at the top.
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

            Log.d("HMAM", "action = " + action + " pkg = " + pkgName + " isReplace = " + isReplace);
            final MainActivity mainActivity = MainActivity.getInstance();
            if(mainActivity != null){
                SharedPreferences sharedPreferences = context.getSharedPreferences("share_pref", Context.MODE_PRIVATE);
                if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
                    mainActivity.addAppItem(pkgName);

                    //Set reload flag
                    sharedPreferences.edit().putBoolean("isLoad", true).apply();
                }else if(Intent.ACTION_PACKAGE_REPLACED.equals(action)){
                    // Nothing to do for a replaced package
                }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
                    mainActivity.removeAppItem(pkgName);

                    //Set reload flag
                    sharedPreferences.edit().putBoolean("isLoad", true).apply();
                }
            }
        }
    }

}
