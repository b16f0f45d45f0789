/*
 * Renders a Table as an Oracle CREATE TABLE statement with double-quoted names, VARCHAR2 and
 * NUMBER types, and a primary key marked VALIDATE.
 */
package com.vellelia.myerp.mid.datasvr.ddl;

import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Table;

public class OracleDDLCreater implements DDLCreater {

	@Override
	public String createTable(Table table) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE  TABLE \"" + table.getName() + "\" ( ");
		for (Field f : table.getFieldList()) {
			sql.append(createField(f));
			sql.append(",");
		}
		// Removes the comma after the last column, which is present only when at least one field
		// was written.
		if (sql.charAt(sql.length() - 1) == ',') {
			sql.deleteCharAt(sql.length() - 1);
		}
		if (table.getPrimaryKey() != null) {
			sql.append(",PRIMARY KEY (\"" + table.getPrimaryKey().getDbColumnName() + "\") VALIDATE");
		}
		sql.append(");");
		return sql.toString();
	}

	private String createField(Field field) {
		StringBuilder sql = new StringBuilder();
		sql.append(" \"" + field.getDbColumnName() + "\" ");
		// Type 3 becomes NUMBER(Reserve0,Reserve1), so 10 and 2 give NUMBER(10,2); an unknown code
		// emits no type.
		switch (field.getColumnType()) {
		case 1:
			sql.append(" INTEGER ");
			break;
		case 2:
			sql.append(" VARCHAR2(" + field.getReserve0() + ") ");
			break;
		case 3:
			sql.append(" NUMBER(" + field.getReserve0() + "," + field.getReserve1() + ") ");
			break;
		case 4:
			sql.append(" DATE ");
			break;
		case 5:
			sql.append(" TIMESTAMP ");
			break;
		case 6:
			sql.append(" BLOB ");
			break;
		}
		
		// Unlike the other creators, DEFAULT is written before NOT NULL, the order Oracle column
		// syntax expects. Type 6 and null or empty defaults are skipped.
		if (field.getColumnType() != 6 && field.getDefaultValue() != null
				&& !field.getDefaultValue().toString().isEmpty()) {
			sql.append(" DEFAULT ");
			switch (field.getColumnType()) {
			case 1:
			case 3:
				sql.append(field.getDefaultValue());
				break;
			case 2:
			case 4:
			case 5:
				sql.append(" '" + field.getDefaultValue() + "' ");
				break;				
			}
		}
		if (field.isNotNull()) {
			sql.append(" NOT NULL ");
		}
		return sql.toString();
	}

}
