package com.evlalio.alsalah;

/**
 * This interface is used to report progress and completion
 * for long running operations. Intended to be used by
 * GUI objects.
 * 
 */
public interface ProgressListener {

    /**
     * Notified whenever there is a increase in completion
     * progress on a particular long running operation.
     */
    void onProgress(int percent);
    
    /**
     * Called back once when a long running operation
     * is completed.
     */
    void onDone();

}
