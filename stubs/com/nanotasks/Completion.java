package com.nanotasks;

import android.content.Context;

/**
 * Stand-in for the nanotasks library: called on the main thread with the outcome of a
 * BackgroundWork. context is null once the context given to Tasks is gone.
 */
public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
