package com.vellelia.myerp.common.rowset;

/**
 * Decides, for the current row of source, whether it is excluded because of the rows of target.
 */
public interface IBKRowSetExclude {

	boolean exclude(BKRowSet source, BKRowSet target) throws Throwable;
}
