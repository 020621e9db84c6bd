/*
 * Keeps each loaded key in a Vector in file order, which Hashtable alone does not keep; a repeated
 * key appears twice.
 */
package com.evlalio.alsalah;

import java.util.Vector;

public final class HelpTable extends PropertyTable {
    private Vector keys = new Vector();
    protected final void putEntry(String key, String value) {
        super.putEntry(key, value);
        keys.addElement(key);
    }
    public final Vector getKeys() {
        return keys;
    }
}
