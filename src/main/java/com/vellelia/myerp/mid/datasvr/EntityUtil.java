/*
 * Runs raw SQL on the connection of the context's DBManager and checks table schemas before
 * EntityManager reads or writes them. Each of the three execute helpers opens a new Statement and
 * runs the text as given. Any Throwable is printed and turned into a fallback value: false, null
 * or 0. checkTable requires a primary key and a Version_Number column, the two columns that
 * EntityManager's keyed statements and version checks depend on.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class EntityUtil {

	public static final String VERSION_NUMBER = "Version_Number";

	/**
	 * 执行sql语句
	 * 
	 * @param context
	 * 
	 * @param sql
	 * 
	 * @return
	 */
	public static boolean execute(MBillContext context, String sql) {
		try {
			DBManager dbManager = context.getDBM();
			Connection con = dbManager.getConnection();
			Statement st = con.createStatement();
			st.execute(sql);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The Statement stays open because closing it would also close the returned ResultSet; null
	 * means the query failed.
	 */
	public static ResultSet executeQuery(MBillContext context, String sql) {
		try {
			DBManager dbManager = context.getDBM();
			Connection con = dbManager.getConnection();
			Statement st = con.createStatement();
			return st.executeQuery(sql);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 0 is returned both on failure and when no row changed, so the value alone cannot tell them
	 * apart.
	 */
	public static int executeUpdate(MBillContext context, String sql) {
		try {
			DBManager dbManager = context.getDBM();
			Connection con = dbManager.getConnection();
			Statement st = con.createStatement();
			return st.executeUpdate(sql);
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 检查表是否含有主键和版本控制字段
	 * 
	 * @param table
	 * @throws MissPrimaryFieldException
	 */
	public static void checkTable(Table table) throws MissPrimaryFieldException, MissVersionFieldException {
		// A null table passes without error.
		if (table == null) {
			return;
		}
		if (table.getPrimaryKey() == null) {
			throw new MissPrimaryFieldException("缺少主键:[" + table.getName() + "]");
		}

		boolean existVersionNumber = false;
		for (Field f : table.getFieldList()) {
			if (f.getDbColumnName().equals(VERSION_NUMBER)) {
				existVersionNumber = true;
				break;
			}
		}
		if (!existVersionNumber) {
			throw new MissVersionFieldException("缺少版本控制字段:[" + table.getName() + "]");
		}
	}

}
