/*
 * Base class for the Robolectric tests of MainActivity. Before each test it clears MainActivity's
 * static state. A test then calls start with sample app lines to install them and launch the
 * activity, and drives the screen through the helpers. navigate, clickFab and deliver each run the
 * main looper after acting, so the screen has settled before assertions read it. Rows are read
 * from the RecyclerView's laid-out children, and fields of MainActivity are read by reflection.
 */
package com.alvotia.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests share: sample apps, the start, and reading what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Each line follows the format Device.install parses. The size field is in bytes, so 5242880
     * shows as 5.00 MB and 1048576 as 1.00 MB.
     */
    static final String NOTES = "com.example.notes|Notes|2.1|5242880|false|";
    static final String DIALER = "com.example.dialer|Dialer|7.2|3145728|false|CALL_PHONE";
    static final String MESSENGER = "com.example.messenger|Messenger|4.0|1048576|false|READ_SMS,SEND_SMS,READ_CONTACTS";
    static final String FITNESS = "com.example.fitness|Fitness|1.5|1048576|false|BODY_SENSORS";
    /**
     * The only system app. It holds CALL_PHONE, so it joins the call tab once system apps are
     * shown.
     */
    static final String SETTINGS = "com.android.settings|Settings|15|2097152|true|CALL_PHONE";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void noActivityYet() throws Exception {
        // MainActivity keeps its instance and click count in static fields, which outlive a test.
        set("instance", null);
        set("clickCount", 0);
    }

    void start(String... apps) throws Exception {
        controller = Device.start(Arrays.asList(apps));
        activity = controller.get();
    }

    static void set(String staticField, Object value) throws Exception {
        // getDeclaredField sees only fields declared on MainActivity itself. A renamed field fails
        // with NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField(staticField);
        field.setAccessible(true);
        // Passing null as the target works only for static fields.
        field.set(null, value);
    }

    Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /**
     * The child index equals the adapter position only while the list is scrolled to the top, as
     * it is in these tests.
     */
    View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycle_view)).getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    List<String> names() {
        List<String> names = new ArrayList<String>();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.txt_name));
        }
        return names;
    }

    void navigate(int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // performIdentifierAction calls the item's listener at once. Idling then runs what the
        // click posted to the main looper, such as a load task's onPostExecute.
        Device.idle();
    }

    void clickFab() {
        activity.findViewById(R.id.fab).performClick();
        Device.idle();
    }

    /** Hands a package broadcast to the receiver that the manifest declares, as the system does. */
    static void deliver(String action, String packageName) {
        Context context = RuntimeEnvironment.getApplication();
        // findFirst().get() throws NoSuchElementException if no MyReceiver is registered. The
        // package: data URI matches the form the system's package broadcasts carry.
        shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .map(ShadowApplication.Wrapper::getBroadcastReceiver)
                .filter(receiver -> receiver instanceof MyReceiver).findFirst().get()
                .onReceive(context, new Intent(action, Uri.parse("package:" + packageName)));
        Device.idle();
    }

    static SharedPreferences prefs() {
        // The preferences file in which the tests inspect the isLoad flag and the app_list cache.
        return RuntimeEnvironment.getApplication().getSharedPreferences("share_pref", Context.MODE_PRIVATE);
    }

    Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities and give null when none are left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
