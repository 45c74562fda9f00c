package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's progress callback: called on the main thread with a snapshot
 * of the transfer after each copied chunk.
 */
public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
