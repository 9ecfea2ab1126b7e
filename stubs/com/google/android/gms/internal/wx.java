package com.google.android.gms.internal;

/**
 * Stand-in for a piece of the ad SDK's inside, with just what ll.java uses.
 */
interface wx<T> {
    void a(T t);
}
