package com.evlalio.alsalah.mobile;

import com.evlalio.alsalah.Location;
import com.evlalio.alsalah.ProgressListener;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * An RMS based store of locations. The entries are stored in a record
 * store of this midlet.
 * <p/>
 * Use the <code>getInstance()</code> static method to get the singleton
 * location store instance.
 */
public final class LocationStore extends com.evlalio.alsalah.LocationStore
{
    /**
     * recordIds runs parallel to locations: entry i holds the RMS record id of location i, or -1
     * while the location waits for its first save.
     */
    private Vector recordIds   = new Vector(25);
    private Vector locations   = new Vector(25);
    /**
     * Record ids edited since the last save; save() rewrites only these records in place.
     */
    private Vector dirtyIds    = new Vector(2);
    /**
     * Ids removed since the last save. Deleting from the middle leaves gaps in the id sequence, so
     * needsRewrite is raised as well.
     */
    private Vector deletedIds  = new Vector(2);
    private Vector pendingInserts = new Vector(2);
    private boolean needsRewrite = false;
    /**
     * True while the locations come from loadDefaults() and not from the record store, so removals
     * then queue no record deletes.
     */
    private boolean storeMissing = false;

    
    /**
     * Gets the singleton instance of this store.
     * @return the singleton instance of this store.
     */
    public static com.evlalio.alsalah.LocationStore getInstance()
    {
        if (instance == null)
            instance = new LocationStore();
        
        return instance;
    }
    
    /** Constructs the store and loads its records. */
    private LocationStore()
    {
        load();
    }

    /** Adds a new location which is inserted on the next save. */
    protected final void insertLocation(Location l)
    {
        locations.addElement(l);
        pendingInserts.addElement(l);        
        // Keeps recordIds the same length as locations; -1 makes save() skip the entry when it
        // writes dirty records.
        recordIds.addElement(new Integer(-1));  // needs insertion
    }
    
    protected final Location removeLocationAt(int index) 
    {
        Location l = getLocation(index);
        Integer rid = (Integer)recordIds.elementAt(index);
        recordIds.removeElementAt(index);
        locations.removeElementAt(index);
        // The dirty and pending entries of a removed location are dropped first, so save() never
        // writes or appends it.
        dirtyIds.removeElement(rid);
        pendingInserts.removeElement(l);
        // Unsaved (-1) or seeded entries have no record to delete.
        if (!storeMissing && rid.intValue() >= 0) {
            deletedIds.addElement(rid);
            needsRewrite = true;
        }
        return l;
    }


    public final Location getLocation(int index)
    {
        return (Location)locations.elementAt(index);
    }

    public final void setLocationAt(Location l, int index)
    {
        // At an index still waiting for its first save (id -1), pendingInserts takes the new
        // location as well, so save() appends the one that stands there.
        if (((Integer)recordIds.elementAt(index)).intValue() < 0)
            pendingInserts.setElementAt(l, pendingInserts.indexOf(getLocation(index)));
        locations.setElementAt(l, index);
        if (!dirtyIds.contains(recordIds.elementAt(index)))
            dirtyIds.addElement(recordIds.elementAt(index));
    }
    
    public final void markDirtyIfSaved(Location l)
    {
        super.markDirtyIfSaved(l);
        
        int i = locations.indexOf(l);
        if (i < 0)
            return;
        
        Integer rid = (Integer)recordIds.elementAt(i);
        // A location that was never saved has no record to update; pendingInserts appends it on
        // save instead.
        if (rid.intValue() >= 0 && !dirtyIds.contains(rid))
            dirtyIds.addElement(recordIds.elementAt(i));
    }
    
    public final int getCount()
    {
        return locations.size();
    }
    
    private void load()
    {
        RecordStore rs = null;

        recordIds.removeAllElements();
        locations.removeAllElements();

        try {
            rs = RecordStore.openRecordStore("locations", false);
            if (rs == null) {
                loadDefaults();
                storeMissing = true;
                return;
            }      
            
            int size = rs.getNumRecords();
            // RMS record ids start at 1. The loop assumes ids 1..n, so gaps from deleted records
            // are skipped below.
            for (int i = 1; i <= size; i++) {
                try {
                    byte[] data = rs.getRecord(i);
                    if (data == null)
                        continue;
                    
                    Location l = Location.parse(new String(data));
                    locations.addElement(l);
                    recordIds.addElement(new Integer(i));
                    setSaved(l, true);
                }
                catch (InvalidRecordIDException e) {
                    // Each missing id extends the scan by one, so exactly getNumRecords() live
                    // records are still read. Example: 3 records with id 2 deleted gives a scan of
                    // ids 1 to 4.
                    size++; // record deleted or does not exist?!
                    needsRewrite = true;
                }
            }
            // Only reached on a successful open; the seeded-defaults path returns early and never
            // fires here.
            setDirty(false);
        }
        catch (RecordStoreNotFoundException n) {
            loadDefaults();
            storeMissing = true;
        }
        catch (RecordStoreException x) {
            x.printStackTrace();
        }
        finally {
            closeStore(rs);
        }
    }

    private static void closeStore(RecordStore rs)
    {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            }
            catch (RecordStoreException z) { 
            }
        }
    }
    
    private void writeRecord(RecordStore rs, int index, int recordId) 
        throws RecordStoreException
    {
        Location l = getLocation(index);
        byte[] data = l.serialize().getBytes();
        rs.setRecord(recordId, data, 0, data.length);
    }
    
    private static int appendRecord(RecordStore rs, Location l)
        throws RecordStoreException
    {
        byte[] data = l.serialize().getBytes();
        return rs.addRecord(data, 0, data.length);
    }
    
    public final void save()
    {
        RecordStore rs = null;
         
        try {
            // Opens with create=true, so a first save makes the store that load() found missing.
            rs = RecordStore.openRecordStore("locations", true);

            // delete obsolete records
            if (!deletedIds.isEmpty() && rs.getNumRecords() > 0) {
                for (int i = 0; i < deletedIds.size(); i++) {
                    Integer rid = (Integer)deletedIds.elementAt(i);
                    if (rid.intValue() >= 0)
                        rs.deleteRecord(rid.intValue());
                }
            }        
            // Cleared even when the store held no records, since those ids cannot exist there any
            // more.
            deletedIds.removeAllElements();

            // update data
            if (!dirtyIds.isEmpty()) {
                for (int i = 0; i < dirtyIds.size(); i++) {
                    Integer rid = (Integer)dirtyIds.elementAt(i);
                    int li = recordIds.indexOf(rid);
                    if (li >= 0 && rid.intValue() >= 0)
                        writeRecord(rs, li, rid.intValue());
                }
                dirtyIds.removeAllElements();
            }
            
            // insert new records in batch
            if (!pendingInserts.isEmpty()) {
                for (int i = 0; i < pendingInserts.size(); i++) {
                    Location l = (Location)pendingInserts.elementAt(i);
                    // Appended records get fresh ids from RMS, which recordIds takes in place of
                    // -1, so later edits and removals reach the record.
                    recordIds.setElementAt(new Integer(appendRecord(rs, l)), locations.indexOf(l));
                }
                pendingInserts.removeAllElements();
            }
            storeMissing = false;
            setDirty(false);
        }
        catch (RecordStoreException x) {
            x.printStackTrace();
        }
        finally {
            closeStore(rs);
        }
    }
    
    public final void saveWithProgress(ProgressListener pl)
    {
        RecordStore rs = null;
         
        try {
            // If store will be rewritten (deleting entries from middle), then
            // simply delete it and start from scratch.
            if (needsRewrite)
                RecordStore.deleteRecordStore("locations");

            rs = RecordStore.openRecordStore("locations", true);

            // Overwrite the existing records up to the smaller of both sizes.
            int k, size = rs.getNumRecords(), 
                min = Math.min(locations.size(), size),
                max = Math.max(locations.size(), size);

            for (k = 0; k < min; k++) {
                writeRecord(rs, k, k+1);               
                recordIds.setElementAt(new Integer(k+1), k);
                if (pl != null)
                    pl.onProgress(k*100/max);
            }
            // append new locations
            if (k >= size) {
                for (int i = locations.size(); k < i; k++) {
                    appendRecord(rs, getLocation(k));            
                    recordIds.setElementAt(new Integer(k+1), k);
                    if (pl != null)
                        pl.onProgress(k*100/max);
                }
            }
            storeMissing = false;
            if (pl != null)
                pl.onDone();
            deletedIds.removeAllElements();
            dirtyIds.removeAllElements();
            pendingInserts.removeAllElements();
            needsRewrite = false;
            setDirty(false);
        }
        catch (RecordStoreException x) {
            x.printStackTrace();
        }
        finally {
            closeStore(rs);
        }
    }
    
    public static void deleteAll()
    { 
        try {
            RecordStore.deleteRecordStore("locations");
        } 
        catch (RecordStoreException e) {
        }
        finally {
            // Resets the in-memory list and the changes waiting for a save as well, so the singleton
            // matches the now missing store.
            if (instance != null) {
                LocationStore ls = (LocationStore)instance;
                ls.recordIds.removeAllElements();  
                ls.locations.removeAllElements();  
                ls.pendingInserts.removeAllElements();
                ls.dirtyIds.removeAllElements();
                ls.deletedIds.removeAllElements();
                ls.needsRewrite = false;
                ls.loadDefaults();
                ls.storeMissing = true;
                ls.setDirty(false);
            }
        }        
    }
}
