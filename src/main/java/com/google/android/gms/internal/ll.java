/*
 * Logs a release message through ty.e, then calls i_ on field e of its lj.
 */
package com.google.android.gms.internal;

class ll implements wx<lt> {
    final lj a;

    ll(lj ljVar) {
        this.a = ljVar;
    }

    public void a(lt engine) {
        ty.e("Releasing engine reference.");
        this.a.e.i_();
    }
}
