package com.google.firebase.a;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Firebase event subscriber that a caller hands in: a(type, executor, handler)
 * asks for every later event of that type to reach the handler on the executor.
 */
public interface d {
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
