/*
 * Callback with two result overloads; an int argument binds to the primitive one.
 */
package com.alvotia.appmanager.callback;

public interface ResultCallback {
    void onResult(int what, String packageName);

    void onResult(Integer requestCode, String packageName);
}
