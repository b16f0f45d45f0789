/*
 * Contract for comparing two row objects, with a setter that takes an orderByAsc list.
 */
package com.vellelia.myerp.common.rowset;

import java.util.ArrayList;

public interface IBKRowSetSortComparator {

	public void setOrderByAsc(ArrayList orderByAsc);

	public abstract int compare(Object row1, Object row2);
}
