package com.vellelia.myerp.common.rowset;

import com.sun.rowset.internal.BaseRow;

/**
 * Filter condition of a row set, tested against one stored row.
 */
public interface BKPredicate {

	boolean evaluate(BaseRow row);

	String getFilter();

	boolean canFastFilter(String[] indexFields);

	IndexFilter[] convertFilters();
}
