package com.google.android.gms.common.internal;

/**
 * Stand-in for the Play services precondition helper: a(x) returns x and refuses null.
 */
public final class aa {
    private aa() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
