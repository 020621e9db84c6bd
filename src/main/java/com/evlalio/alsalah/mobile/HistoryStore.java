package com.evlalio.alsalah.mobile;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.DatedValue;
import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.PrayerStore;

import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The J2ME implementation of the <code>PrayerStore</code>.
 * This provides the implementation for the prayers history
 * store using the MIDP RMS. History entries are stored in
 * the record store under the name "history". Each record
 * has the following structure: 
 * <pre>TIME;LOCATION</pre>
 * Where TIME is a long, and LOCATION is the serialized
 * location.  
 *
 */
public final class HistoryStore extends PrayerStore {

    /**
     * Fetches/creates the singleton instance of
     * <code>HistoryStore</code>.
     * 
     * @return A handle to the singleton instance of
     *         the history store.
     */
    public static PrayerStore getInstance() {
        if (instance == null)
            instance = new HistoryStore(SettingsStore.getInstance());
    
        return instance;
    }

    /** Private constructor. **/
    private HistoryStore(final AppSettings settings) {
        super(settings);
    }

    /** {@inheritDoc} */
    protected final DatedValue[] loadEntries() {
        RecordStore      db = null;
        DatedValue[] values = null;
        try {
            // Opening with create set to false throws when no history was ever saved, and that is
            // caught below as an empty history.
            if ((db = RecordStore.openRecordStore("history", false)) != null) {
                // Reads at most getHistoryMax() records even if the store holds more, so older
                // extra records are never loaded.
                values = new DatedValue[Math.min(db.getNumRecords(), app.getHistoryMax())];
                for (int i = 0; i < values.length; i++) {
                    byte[] bytes;
                    // RMS record ids start at 1, so array slot i maps to record i+1. A null record
                    // leaves its slot null.
                    if ((bytes = db.getRecord(i+1)) != null) {
                        String data  = new String(bytes);
                        // The time comes before the first ';', so a serialized location may itself
                        // contain ';'.
                        int    split = data.indexOf(';');
                        values[i] = new DatedValue();
                        values[i].created = new Date(Long.parseLong(data.substring(0, split)));
                        values[i].value   = Location.parse(data.substring(split+1));
                    }
                }
                loaded = false;
            }
        }
        catch (RecordStoreException e) {
            // No persisted history
            values = new DatedValue[0];
        }
        finally {
            // Closing in finally keeps the store from staying open whenever reading stops early.
            if (db != null) {
                try { db.closeRecordStore(); }
                catch (RecordStoreException e) {}
            }
            // Returning here also swallows any other failure while reading
            return values;
        }
    }

    /**
     * {@inheritDoc}
     **/
    public final void save() {
        // Nothing has been loaded or set yet, so the stored records are left untouched.
        if (entries == null) return;

        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("history", true);
            // A history shorter than the store is written to a new store, so no surplus record is
            // loaded back later and the record ids stay 1..n.
            if (entries.length < db.getNumRecords()) {
                db.closeRecordStore();
                RecordStore.deleteRecordStore("history");
                db = RecordStore.openRecordStore("history", true);
            }
            // Existing records are overwritten in place up to the shorter of the two lengths,
            // which keeps record ids 1..n in entry order.
            int old     = db.getNumRecords()
            ,   updated = Math.min(entries.length, old);
            int i = 0;
            for (; i < updated; i++) {
                writeRecord(db, entries[i], i+1);
            }
            // Append any records if needed
            if (i >= old) {
                for (int j = entries.length; i < j; i++) {
                    appendRecord(db, entries[i]);
                }
            }
            loaded = false;
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                try { db.closeRecordStore(); }
                catch (RecordStoreException e) {}
            }
        }
    }

    /** Writes the given entry to the record store.
     *
     * @param db    The record store to write the entry to.
     * @param entry The entry to write to the record store.
     * @param index The index into the record store where
     *              the entry should be written.                    
     **/
    private static void writeRecord(final RecordStore db, final DatedValue entry, final int index)
        throws RecordStoreException {
        // Record layout is the millisecond time, then ';', then the serialized location.
        // loadEntries splits on the first ';'.
        StringBuffer data = new StringBuffer().append(entry.created.getTime())
                                              .append(";")
                                              .append(entry.value.serialize());
        byte[] bytes = data.toString().getBytes();
        db.setRecord(index, bytes, 0, bytes.length);
    }

    /** Appends the given entry to the record store.
     *
     * @param db    The record store to append the entry to.
     * @param entry The entry to write to the record store.
     **/
    private static void appendRecord(final RecordStore db, final DatedValue entry)
        throws RecordStoreException {
        StringBuffer data = new StringBuffer().append(entry.created.getTime())
                                              .append(";")
                                              .append(entry.value.serialize());
        byte[] bytes = data.toString().getBytes();
        db.addRecord(bytes, 0, bytes.length);
    }

    /**
     * Removes all stored prayers history.
     **/
    public final void clearEntries() {
        try {
            // Deleting the whole store is how history is cleared. The finally block resets the
            // in-memory state even when the delete fails.
            RecordStore.deleteRecordStore("history");
        }
        catch (RecordStoreException e) {
            /* Ignore if can't delete */
        }
        finally {
            this.entries = null;
            this.loaded  = false;
        }
    }
}
