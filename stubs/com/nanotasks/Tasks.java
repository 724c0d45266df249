package com.nanotasks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the nanotasks library: runs a BackgroundWork on a thread of its own, then hands
 * its result or exception to the Completion on the main thread.
 */
public final class Tasks {

    private Tasks() {
    }

    /**
     * The context is held weakly. It is handed to the completion as null once it has been
     * collected or, for an activity, destroyed.
     */
    public static <T> void executeInBackground(Context context, final BackgroundWork<T> work, final Completion<T> completion) {
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = work.doInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final T finalResult = result;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = contextRef.get();
                        if (context instanceof Activity && ((Activity) context).isDestroyed())
                            context = null;
                        if (finalError == null)
                            completion.onSuccess(context, finalResult);
                        else
                            completion.onError(context, finalError);
                    }
                });
            }
        }, "Tasks").start();
    }
}
