package com.google.firebase.a;

/**
 * Stand-in for a Firebase event handler: a(event) is called for each event it subscribed to.
 */
public interface b<T> {
    void a(a<T> event);
}
