package com.vellelia.myerp.common.sql;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A prepared SQL text with '?' placeholders and the rows of arguments to run it with, one
 * execution per row.
 */
public interface SQLTemplate {

	void setSql(String sql);

	String getSql();

	void addRow(SQLArguments row);

	ArrayList<SQLArguments> getRow();

	Iterator<SQLArguments> iterator();

	/**
	 * The SQL with the argument values written in as literals of the given database type, for
	 * logging and breakpoints.
	 */
	String getPrepareSQL(int dbType);
}
