// Stand-in for LitePal's org.litepal.crud.LitePalSupport (not served by any registry here): the base
// of a stored record; save() inserts it or updates its saved row, delete() removes that row.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Row id of this record in its table; 0 until saved or found. */
    private long baseObjId;

    /** Inserts a new record or updates the row of a saved or found one; false if the row is refused. */
    public boolean save() {
        return LitePal.store(this);
    }

    /** Removes the row of a saved or found record; returns the number of rows removed. */
    public int delete() {
        return LitePal.remove(this);
    }
}
