/*
 * Sorts all locations of a LocationStore on a worker thread, then marks the store dirty and saves
 * it, reporting one progress range to the listener: the sort fills 0 to 50 percent and the save,
 * which reports back to this object, fills 50 to 100. stop only clears the running flag, so a
 * stopped run still sorts but skips saving and onDone.
 */
package com.evlalio.alsalah;

/**
 * Asynchronous sorting of entire list store.
 * 
 */
public final class BackgroundSorter implements Runnable, ProgressListener {
    private LocationStore items;
    private Thread worker;
    private int sortMode;
    private volatile boolean running;
    private ProgressListener listener;

    public BackgroundSorter(LocationStore items, ProgressListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Ignored while a worker exists; run sets worker back to null at its end, so a later call can
     * start again.
     */
    public synchronized final void start(int mode) {
        if (worker == null) {
            this.sortMode = mode;
            // Raised here and not in run, so a stop() that comes before the worker runs holds.
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    private void bubbleSort() {
        int size = items.getCount();
        for (int j, i = size-1; i >= 0; i--) {
            if (listener != null) {
                // Reported before each pass; with 4 items the passes report 12, 25, 37 and 50. An
                // empty store never enters the loop, so size is never a zero divisor here.
                listener.onProgress(50 * (size-i) / size);
            }
            for (j = 1; j <= i; j++) {
                if (compare(items.getLocation(j-1), items.getLocation(j)) > 0) {
                    swap(j-1, j);
                }
            }
        }
    }

    private int compare(Location l1, Location l2) {
        String str1, str2;
        switch (sortMode) {
        case 1: // city/country sort                
            str1 = l1.getCity() + l1.getCountry();
            str2 = l2.getCity() + l2.getCountry();
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        default: // location name sort
            str1 = l1.toString();
            str2 = l2.toString();
            return str1.toLowerCase().compareTo(str2.toLowerCase());
        }
    }

    private void swap(int a, int b) {
        Location temp = items.getLocation(a);
        items.setLocationAt(items.getLocation(b), a);
        items.setLocationAt(temp, b);
    }

    public synchronized final void stop() {
        running = false;
    }

    public final void run() {
        bubbleSort();
        if (running) {
            items.setDirty(true);
            items.saveWithProgress(this);
            if (listener != null) {
                listener.onDone();
            }
            running = false;
        }
        worker = null;
    }

    public final void onProgress(int percent) {
        // Maps the save's 0 to 100 into 50 to 100, so 40 becomes 70.
        listener.onProgress(50+(percent>>1));
    }

    public final void onDone() {
        listener.onProgress(100);
    }
}
