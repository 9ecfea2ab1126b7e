/*
 * Main screen that lists installed apps for uninstalling and, through the navigation drawer, lists
 * apps holding chosen permission groups. On first launch, or when the "isLoad" flag or an empty
 * cache calls for it, onCreate runs AppLoadTask; otherwise it rebuilds the list from the
 * "app_list" entries in "share_pref". Rows report selection through the two onResult overloads
 * into selectedPackages, which uninstallSelected turns into system uninstall requests. MyReceiver
 * reaches the live activity through the static instance to add or remove rows as packages change,
 * and listChanged makes the next return to the uninstall view rescan. Banner and interstitial ads
 * are set up in onCreate and follow the activity lifecycle.
 */
package com.alvotia.appmanager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.alvotia.appmanager.adapter.AppListAdapter;
import com.alvotia.appmanager.adapter.PermissionAppAdapter;
import com.alvotia.appmanager.appinfo.AppInfo;
import com.alvotia.appmanager.callback.ResultCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ResultCallback {

    /**
     * Each permission array is passed by onNavigationItemSelected to PermissionAppLoadTask, one
     * array per drawer entry.
     */
    private String[] smsPermissions = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS
    };

    private String[] callPermissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    private String[] notificationListenerPermissions = new String[]{
            Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE
    };

    private String[] usageStatsPermissions = new String[]{Manifest.permission.PACKAGE_USAGE_STATS};

    private String[] contactPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    private String[] bodySensorPermissions = new String[]{Manifest.permission.BODY_SENSORS};

    /**
     * Mixes one SMS permission and one call permission for the combined drawer entry.
     */
    private String[] dangerPermissions = new String[]{Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE};

    private String[] notificationPolicyPermissions = new String[]{Manifest.permission.ACCESS_NOTIFICATION_POLICY};

    /**
     * Apps shown by the uninstall view. AppLoadTask.onAppsLoaded and onCreate fill it in place,
     * and addAppItem and removeAppItem mirror each edit on uninstallAdapter so row positions
     * match.
     */
    List appList = new ArrayList();
    /**
     * Apps for the current permission view. removeAppItem deletes from it, and setShowSystemApp
     * passes it to permissionAdapter.
     */
    List permissionList = new ArrayList();

    RecyclerView recyclerView;
    ProgressBar loadingBar;

    AppListAdapter uninstallAdapter;
    PermissionAppAdapter permissionAdapter;

    /**
     * Static, so it outlives activity recreation. uninstallSelected and onNavigationItemSelected
     * share it, and every third click across both (3, 6, 9…) tries to show an interstitial.
     */
    private static int clickCount = 0;

    /**
     * Maps package name to row position. Selecting the same package twice keeps one entry, holding
     * the latest position.
     */
    private Map selectedPackages = new HashMap();
    /**
     * Last drawer item chosen. It decides which list addAppItem and removeAppItem edit and which
     * adapter setShowSystemApp shows.
     */
    private int currentNavItemId = R.id.nav_uninstall;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;

    /**
     * Set by package add and remove events, so the next choice of the uninstall drawer item
     * rescans instead of reusing appList.
     */
    private boolean listChanged = false;

    /**
     * Same reflective size request as in AppLoadTask, but it reports through AppSizeObserver,
     * which also rebinds the rows. On failure it only logs, and the app keeps no size from this
     * call.
     */
    private void loadAppSize(AppInfo appInfo, String packageName){
        PackageManager pm = MainActivity.this.getPackageManager();
        Method getPackageSizeInfoMethod = null;
        try {
            getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            getPackageSizeInfoMethod.invoke(pm, packageName, new AppSizeObserver(this, appInfo));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e("HMAM", "Error get app size");
        }
    }

    /**
     * Set in onCreate; MyReceiver reads it through getInstance, which returns null until an
     * activity has been created in this process.
     */
    private static MainActivity instance;

    static MainActivity getInstance(){
        return instance;
    }

    /**
     * MobileAds.initialize runs before either ad is loaded, and the interstitial's listener is
     * attached before any load. Only the banner is loaded here; the first interstitial load comes
     * from onResume, which finds it not yet loaded.
     */
    private void initAds(){
        MobileAds.initialize(this, getString(R.string.app_id));

        bannerAd = (AdView) findViewById(R.id.adView);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.intestitial_ads_id));
        interstitialAd.setAdListener(new InterstitialListener(this));

        // The banner request is made whatever the connectivity; only its visibility depends on the
        // check below.
        loadBannerAd();

        //Hide ad view if network is not available
        if(!isNetworkAvailable()){
            bannerAd.setVisibility(View.GONE);
        }else {
            bannerAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if any reported network is connected. Null entries are skipped, and an empty
     * array gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        for(NetworkInfo info : networkInfo){
            if(info != null && info.isConnected()){
                return true;
            }
        }
        return false;
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner is paused before the superclass call and resumed after it in onResume.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }

        // This check also covers the first start, because initAds creates the interstitial without
        // loading it.
        if(interstitialAd != null && !interstitialAd.isLoaded()){
            loadInterstitialAd();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called from onResume, showInterstitialAd and InterstitialListener.onAdClosed. Devices listed
     * with addTestDevice receive test ads.
     */
    final void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitialAd.loadAd(adRequest);
    }

    private void loadBannerAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Shows only an ad that has already loaded; otherwise it starts a load, and this trigger shows
     * nothing.
     */
    private void showInterstitialAd(){
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else {
            loadInterstitialAd();
        }
    }

    /**
     * Starts one ACTION_UNINSTALL_PACKAGE activity per selected package, and the system asks the
     * user to confirm each one. Rows are not removed here; removeAppItem does that when MyReceiver
     * reports the removal.
     */
    final void uninstallSelected(){
        clickCount++;
        if(clickCount % 3 == 0){
            showInterstitialAd();
        }
        // The keys are copied first because the map is cleared below. An empty selection starts no
        // activity but still clears both adapters.
        List packageNames = new ArrayList(selectedPackages.keySet());
        for(int i =0; i<packageNames.size(); i++){
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + packageNames.get(i)));
            startActivity(intent);
        }
        selectedPackages.clear();
        uninstallAdapter.clearSelection();
        permissionAdapter.clearSelection();
    }

    /**
     * The overload is picked by the caller's static argument type: a primitive int position
     * resolves here and deselects, while an Integer resolves to the overload below and selects.
     */
    @Override
    public void onResult(int position, String packageName) {
        selectedPackages.remove(packageName);
    }

    @Override
    public void onResult(Integer position, String packageName) {
        // Re-selecting a package overwrites its stored position.
        selectedPackages.put(packageName, position);
    }

    /**
     * Puts a newly installed package at the top of the uninstall list without re-sorting, and
     * requests its size asynchronously. Outside the uninstall view it only sets listChanged, so
     * the rescan on return picks the package up. A package that can't be found is logged and
     * skipped.
     */
    void addAppItem(String packageName){
        listChanged = true;

        Log.d("HMAM", "addListItem = " + packageName);
        if(currentNavItemId == R.id.nav_uninstall){
            PackageManager packageManager = MainActivity.this.getPackageManager();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                PackageInfo packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_META_DATA);
                AppInfo appInfo = new AppInfo(
                        packageManager.getApplicationLabel(applicationInfo).toString(),
                        applicationInfo.packageName,
                        packageInfo.firstInstallTime,
                        packageInfo.lastUpdateTime,
                        packageInfo.versionName,
                        packageManager.getApplicationIcon(applicationInfo.packageName),
                        (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                );
                loadAppSize(appInfo, applicationInfo.packageName);
                // Both the list and the adapter insert at index 0, so their positions stay
                // aligned.
                appList.add(0, appInfo);
                uninstallAdapter.addApp(0, appInfo);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the package's row from the list of whichever view is current. While a permission
     * view is shown, appList is left as is and listChanged makes the uninstall view rescan later.
     */
    void removeAppItem(String packageName){
        listChanged = true;

        Log.d("HMAM", "removedListItem = " + packageName);
        if(currentNavItemId == R.id.nav_uninstall){
            for(int i =0; i<appList.size(); i++){
                AppInfo appInfo = (AppInfo) appList.get(i);
                if(packageName.equals(appInfo.getPackageName())){
                    Log.d("HMAM", "remove pos = " + i);
                    appList.remove(i);
                    uninstallAdapter.removeApp(packageName);
                    // Only the first matching row is removed.
                    break;
                }
            }
        }else if(currentNavItemId == R.id.nav_permission || currentNavItemId == R.id.nav_body_sensor_permission ||
                currentNavItemId == R.id.nav_contact_permission || currentNavItemId == R.id.nav_call_permission ||
                currentNavItemId == R.id.nav_danger_permission || currentNavItemId == R.id.nav_data_usage_permission ||
                currentNavItemId == R.id.nav_notification_permission){
            for(int i =0; i<permissionList.size(); i++){
                AppInfo appInfo = (AppInfo) permissionList.get(i);
                if(packageName.equals(appInfo.getPackageName())){
                    Log.d("HMAM", "remove permissionModels pos = " + i);
                    permissionList.remove(i);
                    permissionAdapter.removeByPermission(packageName);
                    break;
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The back press closes an open drawer first and leaves the activity only when the drawer
        // is already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set early so MyReceiver can reach this activity as soon as it exists.
        instance = this;

        initAds();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_uninstall);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // Both adapters exist before any load task starts, since onAppsLoaded, uninstallSelected
        // and onNavigationItemSelected use them.
        permissionAdapter = new PermissionAppAdapter(MainActivity.this, this);
        uninstallAdapter = new AppListAdapter(MainActivity.this, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // appList is still empty here, so the view starts blank until the scan or the cache fills
        // it.
        uninstallAdapter.setApps(appList);

        recyclerView.setAdapter(uninstallAdapter);

        SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("share_pref", Context.MODE_PRIVATE);

        // "isLoad" defaults to true, so the first launch always scans. MyReceiver sets it back to
        // true when packages change.
        if(sharedPreferences.getBoolean("isLoad", true)){
            Log.d("HMAM", "Query");
            final AppLoadTask appLoadTask = new AppLoadTask(this, MainActivity.this);
            appLoadTask.execute();
            // The flag is cleared as soon as the scan starts. If the scan never stores "app_list",
            // the next launch finds an empty set and scans again.
            sharedPreferences.edit().putBoolean("isLoad", false).apply();
        }else{
            Set appNames = sharedPreferences.getStringSet("app_list", new HashSet());
            if(appNames.size() == 0){
                Log.d("HMAM", "Query");
                final AppLoadTask appLoadTask = new AppLoadTask(this, MainActivity.this);
                appLoadTask.execute();
            }else{
                // Cache path: no task runs, so the bar shown by default is hidden here.
                loadingBar.setVisibility(View.INVISIBLE);
                List appNameList = new ArrayList(appNames);
                appList.clear();
                PackageManager packageManager = MainActivity.this.getPackageManager();
                for(String appName :(List<String>) appNameList){
                    // "Maps@@2.1@@false@@com.example.maps@@100@@200" gives name Maps, version 2.1,
                    // not system, package com.example.maps, first install 100 and last update 200.
                    String[] data = appName.split("@@");
                    // Entries with extra "@@" inside a label or version split into more than six
                    // fields and are dropped.
                    if(data.length == 6){
                        AppInfo appInfo = new AppInfo(
                                data[0],
                                data[3],
                                Long.parseLong(data[4]),
                                Long.parseLong(data[5]),
                                data[1],
                                null,
                                data[2].equalsIgnoreCase("true")
                        );
                        // Icons aren't cached, so each one is looked up again. A package gone
                        // since caching keeps a null icon but still appears in the list.
                        try {
                            appInfo.setIcon(packageManager.getApplicationIcon(data[3]));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The cache has no size field, so sizes are requested again on every
                        // launch.
                        loadAppSize(appInfo, data[3]);
                        appList.add(appInfo);
                    }
                }
                Log.d("HMAM", "Load from json size = " + appList.size());
                // Sorting is needed because the cached set returns entries in no particular order.
                Collections.sort(appList, new AppNameComparator(this));
                recyclerView.setAdapter(uninstallAdapter);
                uninstallAdapter.setApps(appList);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void setShowSystemApp(MenuItem item){
        // The checked state is flipped by hand here, and the new state goes to both adapters.
        item.setChecked(!item.isChecked());
        uninstallAdapter.setShowSystemApp(item.isChecked());
        permissionAdapter.setShowSystemApp(item.isChecked());
        // Re-setting the adapter applies the filter at once. Any other current id, including
        // share, rate or about, shows the permission list.
        if(currentNavItemId == R.id.nav_uninstall){
            recyclerView.setAdapter(uninstallAdapter);
            uninstallAdapter.setApps(appList);
        }else {
            recyclerView.setAdapter(permissionAdapter);
            permissionAdapter.setApps(permissionList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        clickCount++;
        if(clickCount%3 == 0){
            showInterstitialAd();
        }

        int id = item.getItemId();
        // Recorded even for share, rate and about, which then count as non-uninstall views in
        // setShowSystemApp and removeAppItem.
        currentNavItemId = id;

        // Switching views discards any selection, so uninstallSelected never acts on rows from
        // another list.
        uninstallAdapter.clearSelection();
        permissionAdapter.clearSelection();
        selectedPackages.clear();

        if (id == R.id.nav_uninstall) {
            // An unchanged, non-empty appList is reused. Otherwise a rescan starts, and the flag
            // is reset right away, before the scan finishes.
            if(!listChanged && appList.size() != 0){
                recyclerView.setAdapter(uninstallAdapter);
                uninstallAdapter.setApps(appList);
            }else {
                new AppLoadTask(this, this).execute();
                listChanged = false;
            }
        } else if (id == R.id.nav_danger_permission) {
            // execute receives an array of permission groups, here always a single group, together
            // with a per-entry number from 0 to 6 passed as given. The snackbar shows while the
            // load is still running.
            new PermissionAppLoadTask(MainActivity.this, 6, this).execute(new String[][]{dangerPermissions});
            Snackbar.make(recyclerView, "These apps can send messages and call phone", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_permission) {
            new PermissionAppLoadTask(MainActivity.this, 0, this).execute(new String[][]{smsPermissions});
            Snackbar.make(recyclerView, "These apps can receive, read and send SMS and MMS messages", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_call_permission) {
            new PermissionAppLoadTask(MainActivity.this, 1, this).execute(new String[][]{callPermissions});
            Snackbar.make(recyclerView, "These apps can read, create call logs and call phone", Snackbar.LENGTH_LONG).show();
        }  else if (id == R.id.nav_contact_permission) {
            new PermissionAppLoadTask(MainActivity.this, 2, this).execute(new String[][]{contactPermissions});
            Snackbar.make(recyclerView, "These apps can read and create contacts", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_notification_permission) {
            new PermissionAppLoadTask(MainActivity.this, 3, this).execute(new String[][]{notificationListenerPermissions});
            Snackbar.make(recyclerView, "These apps can read content from notification", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_data_usage_permission) {
            new PermissionAppLoadTask(MainActivity.this, 4, this).execute(new String[][]{usageStatsPermissions});
            Snackbar.make(recyclerView, "These apps can track data usage of all apps on the device", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_body_sensor_permission) {
            new PermissionAppLoadTask(MainActivity.this, 5, this).execute(new String[][]{bodySensorPermissions});
            Snackbar.make(recyclerView, "These apps can use body sensor of the device", Snackbar.LENGTH_LONG).show();
        } else if (id == R.id.nav_share) {
            //Share
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Manage all apps by " + getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            sharingIntent.setType("text/plain");
            startActivity(sharingIntent);
        }else if (id == R.id.nav_rate) {
            //rate
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens an installed store app. When no app handles it, the
                // catch falls back to the store's web page.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                e.printStackTrace();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_about) {
            //About
            Intent intent = new Intent(MainActivity.this, AboutActivity.class);
            // CLEAR_TOP reuses an existing AboutActivity in the task instead of stacking another
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including ones no branch handles.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
