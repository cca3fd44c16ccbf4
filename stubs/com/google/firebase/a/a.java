package com.google.firebase.a;

/**
 * Stand-in for a published Firebase event: b() gives its payload.
 */
public class a<T> {
    private final T payload;

    public a(T payload) {
        this.payload = payload;
    }

    public T b() {
        return payload;
    }
}
