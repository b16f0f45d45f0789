/*
 * Builds Oracle DDL text. getColumnDef gives a type clause with an explicit NULL or NOT NULL.
 * getPK lists key columns in the order getPK returns them, and getColumnAlter adds one column
 * using the same type clause.
 */
package com.vellelia.myerp.workflow.db.factory;

import com.vellelia.myerp.workflow.db.config.Column;
import com.vellelia.myerp.workflow.db.config.Table;

import java.util.Iterator;

public class OracleMaker implements DBMaker{
	
	public OracleMaker() {}
	
	public String getColumnDef(Column obj)
	{
		String sql=null;
		// map the column's data type code to a SQL type
		switch( obj.getDataType()){
		case 1:
			sql="INTEGER";
			break;
		case 2:
			sql="VARCHAR2("+obj.getDataLength()+")";
			break;
		case 3:
			sql="TIMESTAMP";
			break;
		case 4:
			sql="FLOAT";
			break;
		case 5:
			sql="LONG RAW";
			break;
		}
		// Key columns become NOT NULL. Example: a non-key code 2 column of length 50 gives
		// "VARCHAR2(50) NULL".
		if(obj.isPK())
			sql+=" NOT NULL";
		else sql+=" NULL";
		return sql;
	}


	public String getPK(Table tb) {
		if( tb.getPK().size() == 0 )
			return "";
		String sql="";
		for(Iterator iter= tb.getPK().iterator(); iter.hasNext(); ){
			Column obj=(Column)iter.next();
			sql+=","+obj.getKey();
		}
		// Cutting the loop's leading comma turns ",A,B" into ",PRIMARY KEY (A,B)". A table without
		// keys returns "".
		sql=sql.substring(1);
		sql=",PRIMARY KEY ("+sql+")";
		return sql;
	}


	public String getColumnAlter(String tabName, Column col) {
		String sql="";
		sql= "ALTER TABLE "+tabName+" ADD  "+col.getKey()+" "+
		this.getColumnDef(col);
		return sql;
	}

}
