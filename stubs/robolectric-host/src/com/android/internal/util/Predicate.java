/*
 * Host stand-in: a hidden platform interface that real devices have and Robolectric's android-all
 * lacks; Fresco.initialize needs it. Only on the run's class path, never in the app.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
