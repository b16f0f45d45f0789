package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IBKRowSetSortComparator;

/**
 * Builds the comparator that sorts the rows of table nTableIndex of the bill or dictionary
 * strItemKey by strOrderBy, dictionary columns by their tree order.
 */
public interface IDicSortComparatorFactory {

	public IBKRowSetSortComparator createComparator(Env env, String strItemKey, int nTableIndex, BKRowSet rst,
			String strOrderBy);
}
