/*
 * Keeps the application settings in the RMS store "alsalah" as a single record, id 1, holding the
 * bytes that the inherited saveSettings(OutputStream) writes. initDefaults takes language and
 * country from the device locale. initPlatform then either writes record 1 on first run or reads
 * it back into settingsStore. saveSettings adds or overwrites that record, and clearSettings
 * deletes the store and reloads from an empty settingsStore. Each method opens and closes the
 * store itself, and failures are printed rather than thrown; getInstance is also used by Theme and
 * HistoryStore.
 */
package com.evlalio.alsalah.mobile;

import com.evlalio.alsalah.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Utility class for managing application settings at the J2ME level.
 * The properties are stored in the RMS under the name "alsalah".
 * 
 *
 */
public final class SettingsStore extends AppSettings {
    
    /**
     * Fetches/creates the singleton instance of 
     * <code>SettingsStore</code>.
     * 
     * @return A handle to the singleton instance of
     *         <code>SettingsStore</code>.
     */
    public static AppSettings getInstance() {
        // The single instance is created on the first call and kept in the inherited instance
        // field.
        if (instance == null)
            instance = new SettingsStore();
    
        return instance;
    }

    /** Private constructor. **/
    private SettingsStore() {
    }

    /** {@inheritDoc} */
    protected final void initDefaults() {
        // load the system locale
        String localeStr = System.getProperty("microedition.locale");
        // A locale such as "en-US" gives language "en" and country "US"; "en" alone sets only the
        // language, and a missing property leaves both unchanged.
        if (localeStr != null) {
            if (localeStr.length() > 1) language = localeStr.substring(0, 2);
            if (localeStr.length() > 3) country  = localeStr.substring(localeStr.length()-2, localeStr.length());
        }
    }
    
    /** {@inheritDoc} */
    protected final void initPlatform() {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("alsalah", true);
            // No records means the store was just created, so the current values are written out
            // to make record 1.
            if (db.getNumRecords() == 0) {
                // First record doesn't exist, write it
                saveSettings();
            }
            else {
                byte[] buffer;
                // The settings live only in record 1; loadSettings runs after its bytes have been
                // read into settingsStore.
                if ((buffer = db.getRecord(1)) != null) {
                    ByteArrayInputStream reader = new ByteArrayInputStream(buffer);
                    settingsStore.load(reader);
                    loadSettings();
                    reader.close();
                }
                // Cleared even when record 1 reads back as null.
                this.modified = false;
            }
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Every path closes the store, and a failing close is ignored.
            if (db != null) {
                try { db.closeRecordStore(); }
                catch (RecordStoreException e) {}
            }
        }
    }

    /** {@inheritDoc} */
    public final void saveSettings() {
        RecordStore db = null;
        try {
            db = RecordStore.openRecordStore("alsalah", true);
            ByteArrayOutputStream writer = new ByteArrayOutputStream();
            saveSettings(writer);
            // An empty store needs addRecord, which creates record 1; every later save overwrites
            // that record with setRecord.
            if (db.getNumRecords() == 0) db.addRecord(writer.toByteArray(), 0, writer.size());
            else                         db.setRecord(1, writer.toByteArray(), 0, writer.size());
            writer.close();
            // Reached only when the write succeeded; after any exception modified keeps its old
            // value.
            this.modified = false;
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
            // Unable to write record store  
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (db != null) {
                try { db.closeRecordStore(); }
                catch (RecordStoreException e) {}
            }
        }
    }

    /** {@inheritDoc} */
    public final void clearSettings() {
        try {
            RecordStore.deleteRecordStore("alsalah");
        }
        catch (RecordStoreException e) {
            /* Ignore if can't delete */
        }
        finally {
            // The in-memory store is emptied before loadSettings runs, even when the delete
            // failed, so the values are rebuilt from an empty store.
            this.settingsStore.clear();
            loadSettings();
            this.modified = false;
        }
    }
}
