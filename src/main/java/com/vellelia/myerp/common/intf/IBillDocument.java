/*
 * Gives access to a document's BKRowSets by int key or as an array, sets a where filter per table,
 * and returns a String form; it is Closeable.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.Closeable;

public interface IBillDocument extends Closeable
{

    public void setTableFilter(int tableKey, String where);

    public BKRowSet getRst(int dataTable);

    public BKRowSet[] getVRst();

    public abstract String saveToStr();
}
