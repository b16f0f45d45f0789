/*
 * Supplies an SQL text together with its parameter values.
 */
package com.vellelia.myerp.db.database;

public interface StatementSource {

	public String sql();

	public Object[] parameters();
}
