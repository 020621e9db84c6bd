/*
 * Keeps a newest-first array of DatedValue history entries, loaded lazily by the subclass's
 * loadEntries, with growth limited by the AppSettings history maximum; subclasses supply loading,
 * clearing and saving.
 */
package com.evlalio.alsalah;

/**
 * Keeps the list of recently used locations.
 *
 */
public abstract class PrayerStore {

    protected boolean loaded;
    protected DatedValue[] entries;
    protected AppSettings app;
    protected static PrayerStore instance;

    public PrayerStore(AppSettings app) {
        this.app = app;
    }

    public abstract void clearEntries();

    protected abstract DatedValue[] loadEntries();

    public abstract void save();

    public static boolean isInstanceLoaded() {
        if (instance == null) {
            return false;
        }
        return instance.loaded;
    }
    
    public final void addEntry(final Location location) {
        if (app.getHistoryMax() == 0) {
            return; // feature disabled
        }
        DatedValue[] dest;
        // getEntries loads the array first, so entries is non-null below. Under the cap the array
        // grows by one; at the cap entries shift right in place and the oldest is dropped, so with
        // a cap of 3, [A,B,C] plus D gives [D,A,B].
        if (getEntries().length < app.getHistoryMax()) {
            DatedValue[] source = entries;
            dest = new DatedValue[entries.length+1];
            System.arraycopy(source, 0, dest, 1, source.length);
        } else {
            dest = entries;
            System.arraycopy(dest, 0, dest, 1, dest.length-1);
        }
        dest[0] = new DatedValue(location);
        entries = dest;
        loaded = true;
    }

    public final DatedValue[] getEntries() {
        if (entries == null) {
            entries = loadEntries();
        }
        return entries;
    }

}
