/*
 * Maintains the collection of saved Locations, with subclasses supplying the actual storage
 * through the abstract insert, remove, get, set, count and save methods. The final wrappers
 * saveLocation and removeLocation keep each Location's saved flag in step with the change and mark
 * the store dirty. setDirty passes each change of the dirty flag on to the attached LocationList.
 * The static instance is the one isDirty reports on.
 */
package com.evlalio.alsalah;

import com.evlalio.alsalah.midp.LocationList;

public abstract class LocationStore {
    private boolean dirty = false;
    private LocationList listener;

    protected static LocationStore instance;

    protected LocationStore() {
    }

    /**
     * False while no store instance exists.
     */
    public static boolean isDirty() {
        return (instance != null && instance.dirty);
    }

    protected final void setDirty(boolean dirty) {
        this.dirty = dirty;
        // The listener hears both true and false, so it is told when the flag is cleared as well
        // as when it is set.
        if (listener != null) listener.markStale(dirty);
    }

    public final void setListener(LocationList l) {
        listener = l;
    }

    public final void saveLocation(Location loc) {
        insertLocation(loc);
        loc.saved = true;
        setDirty(true);
    }

    /**
     * Only a non-null result from removeLocationAt clears saved and marks the store dirty.
     */
    public final Location removeLocation(int index) {
        Location loc = removeLocationAt(index);
        if (loc != null) {
            loc.saved = false;
            setDirty(true);
        }
        return loc;
    }

    /**
     * A location whose saved flag is false leaves the dirty flag alone.
     */
    public void markDirtyIfSaved(Location l) {
        if (l.isSaved()) {
            setDirty(true);
        }
    }

    protected abstract void insertLocation(Location loc);
    protected abstract Location removeLocationAt(int index);

    public abstract Location getLocation(int index);
    public abstract void setLocationAt(Location loc, int index);

    // Find an identical location which was previously inserted.
    public final Location findLocation(Location l) {
        int size = getCount();
        Location l2;
        for (int i = 0; i < size; i++) {
            if ((l2 = getLocation(i)).formatWithRegion().toLowerCase()
                .equals(l.formatWithRegion().toLowerCase())) {
                return l2;
            }
        }
        return null;
    }

    public abstract int getCount();

    public abstract void save();

    public abstract void saveWithProgress(ProgressListener sorter);

    /**
     * Inserts directly instead of through saveLocation, so each default is marked saved without
     * making the store dirty.
     */
    protected final void loadDefaults() {
        Location l;
        for (int i = 0; i < defaultLocations.length; i++) {
            l = Location.parse(defaultLocations[i]);
            l.saved = true;
            insertLocation(l);
        }
    }

    protected static void setSaved(Location loc, boolean yes) {
        loc.saved = yes;
    }


    /**
     * Each entry uses the comma-separated layout Location.parse reads, with dstRule as the seventh
     * field and no region.
     */
    protected String[] defaultLocations = {
        "21 25 N, 39 49 E, 3, 0, Makkah, Saudia Arabia, 0",
        "24 30 N, 39 35 E, 3, 0, Madinah, Saudia Arabia, 0",
        "24 52 N, 67 03 E, 5, 0, Karachi, Pakistan, 0",
        "31 33 N, 74 35 E, 5, 0, Raiwind, Pakistan, 0",
        "34 04 N, 118 15 W, -8, 0, Los Angeles, USA, 2",
        "40 47 N, 73 58 W, -5, 0, New York, USA, 2",
        "41 51 N, 87 41 W, -6, 0, Chicago, USA, 2",
        "40 26 N, 3 42 W, 1, 0, Madrid, Spain, 3",
        "48 48 N, 2 20 E, 1, 0, Paris, France, 3",
        "50 7 N, 8 41 E, 1, 0, Frankfurt, Germany, 3",
        "51 30 N, 0 7 W, 0, 0, London, England, 3",
        "25 13 N, 55 17 E, 4, 0, Dubai, UAE, 0",
        "49 13 N, 123 06 W, -8, 0, Vancouver, Canada, 2",
        "43 40 N, 79 24 W, -5, 0, Toronto, Canada, 2",
        "35 40 N, 139 45 E, 9, 0, Tokyo, Japan, 0",
        "28 37 N, 77 13 E, 5.5, 0, New Dehli, India, 0",
        "33 30 N, 36 19 E, 2, 0, Damascus, Syria, 0",
        "31 47 N, 35 13 E, 2, 0, Jerusalem, Palestine, 0",
        "41 2 N, 28 58 E, 2, 0, Istanbul, Turkey, 0",
        "23 43 N, 90 25 E, 6, 0, Dhaka, Bangladesh, 0",
        "3 08 N, 101 42 E, 8, 0, Kuala Lumpur, Malaysia, 0",
        "6 08 S, 106 45 E, 7, 0, Jakarta, Indonesia, 0",
        "13 45 N, 100 30 E, 7, 0, Bangkok, Thailand, 0",
        "33 55 S, 18 27 E, 2, 0, Cape Town, South Africa, 0",
        "33 52 S, 151 17 E, 10, 0, Sydney, Australia, 0"
    };


}
