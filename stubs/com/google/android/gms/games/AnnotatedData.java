package com.google.android.gms.games;

/**
 * Stand-in for Play Games' AnnotatedData (see PlayGames): loaded data, fresh from the device.
 */
public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
