/*
 * Turns a Table definition into a CREATE TABLE statement for one database dialect.
 */
package com.vellelia.myerp.mid.datasvr.ddl;

import com.vellelia.myerp.mid.schema.Table;

public interface DDLCreater {
	String createTable(Table table);
}
