/*
 * Pairs a Location with a timestamp; the one-argument constructor stamps the current time, while
 * the empty one leaves both fields null.
 */
package com.evlalio.alsalah;

import java.util.Date;

/**
 * Associates a date with a location object.
 * 
 */
public final class DatedValue {
    public Date created;
    public Location value;
    
    public DatedValue() {
    }
    
    public DatedValue(Location value) {
        this(new Date(), value);
    }
    
    private DatedValue(Date created, Location value) {
        this.created = created;
        this.value = value;
    }

}
