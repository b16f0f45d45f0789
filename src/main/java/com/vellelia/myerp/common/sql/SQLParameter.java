package com.vellelia.myerp.common.sql;

/**
 * One argument of a prepared SQL: its value and the java.sql.Types code it is bound as.
 */
public interface SQLParameter {

	Object getValue();

	int getColumnType();
}
