package com.nanotasks;

/**
 * Stand-in for the nanotasks library: the work Tasks runs off the main thread.
 */
public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
