package com.evlalio.alsalah.midp;

import com.evlalio.alsalah.Location;

/**
 * Receives the place a LocationForm was confirmed with.
 */
public interface LocationCallback {

    /**
     * Returns false to keep the form open, for example when the place is refused.
     */
    boolean accept(LocationForm form, Location loc);
}
