package com.oblanix.tasker.network;

/**
 * Progress listener
 */
public interface ProgressListener {

    /**
     * Called with the current progress
     *
     * @param totalSize  : total bytes
     * @param postedSize : bytes transferred so far
     */
    void onProgress(long totalSize, long postedSize);
}
