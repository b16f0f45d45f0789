/*
 * One row of SQL parameters, iterable in order, with its count.
 */
package com.vellelia.myerp.common.sql;

import java.util.Iterator;

public interface SQLArguments {
	Iterator<SQLParameter> iterator();
	
	int size();
}
