package com.google.firebase;

/**
 * Stand-in for the payload of a data-collection-default change: the new default in a.
 */
public class a_2 {
    public final boolean a;

    public a_2(boolean enabled) {
        this.a = enabled;
    }
}
