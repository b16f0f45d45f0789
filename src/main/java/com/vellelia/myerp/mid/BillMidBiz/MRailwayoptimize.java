/*
 * Runs a query through the context's database manager and copies a row set into a table with one
 * parameterised insert per row. InsertRst builds the statement from the row set's column names and
 * binds each row in turn, so the target table must have columns with those names.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class MRailwayoptimize {
	public static BKRowSet Guixing(MBillContext context,String sql) throws Throwable{
		BKRowSet rst = context.getDBM().getResultSet(sql);
		return rst;
	}
	public static void InsertRst(MBillContext context ,BKRowSet rowSet,String tableName) throws Throwable {
		int fieldCount = rowSet.getColumnCount();
		String sql = "";
		String value = "(";
		String values = "(";
		// Columns are listed in row-set order, so parameter j matches column j; three columns a,
		// b, c give (a,b,c) values (?,?,?).
		for (int j = 1; j <= fieldCount; j++) {
			if (value.equals("(")) {
				values += rowSet.getColumnName(j);
				value += "?";
			} else {
				values = values + "," + rowSet.getColumnName(j);
				value += ",?";
			}
		}
		value += ")";
		values +=")";
		sql = "insert into " + tableName + " "+values+" values " + value;
		Connection conn = context.getDBM().getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (rowSet.bkFirst(); !rowSet.bkIsAfterLast(); rowSet.bkNext()) 
			{
				for (int j = 1; j <= fieldCount; j++) {
					// DECIMAL columns are bound as BigDecimal from trimmed text, and blank or null
					// text becomes SQL NULL; every other type is bound as a string.
					if(rowSet.getMetaData().getColumnType(j)==java.sql.Types.DECIMAL) {
						String s = rowSet.bkGetString(j);
						if (s == null || s.trim().length() == 0)
							ps.setNull(j, java.sql.Types.DECIMAL);
						else
							ps.setBigDecimal(j, new BigDecimal(s.trim()));
					} else
						ps.setString(j, rowSet.bkGetString(j));
				}
				ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
	}
}
