/*
 * Turns bill metadata into a Table model, and turns a Table into a CREATE TABLE statement for one
 * database type. decode copies each column and parses its type parameter. decodeTable asks the
 * DBMaker chosen by getDBMaker for each column definition and for the key clause. The five makers
 * are static instances shared by every call.
 */
package com.vellelia.myerp.workflow.db.config;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.db.factory.DB2Maker;
import com.vellelia.myerp.workflow.db.factory.DBMaker;
import com.vellelia.myerp.workflow.db.factory.MySQLMaker;
import com.vellelia.myerp.workflow.db.factory.OracleMaker;
import com.vellelia.myerp.workflow.db.factory.SQLServerMaker;
import com.vellelia.myerp.workflow.db.factory.SyBaseMaker;

import java.util.ArrayList;
import java.util.Iterator;

public class DecodeHelper
{
	private static OracleMaker oracleMaker = new OracleMaker();
	private static SQLServerMaker sqlServerMaker = new SQLServerMaker();
	private static SyBaseMaker sybaseMaker = new SyBaseMaker();
	private static MySQLMaker mysqlMaker = new MySQLMaker();
	private static DB2Maker db2Maker = new DB2Maker();
	
	/**
	 * 翻译元数据信息到Table对象中
	 * @param mdTbl
	 * @return
	 */
	public static Table decode(BillMetaDataTable mdTbl)
	{
		Table table = new Table(mdTbl.getKey());
		Iterator<BillMetaDataCoulmn> iter = mdTbl.values().iterator();
		while(iter.hasNext())
		{
			BillMetaDataCoulmn mdCol = iter.next();
			Column column = new Column();
			column.setKey(mdCol.getKey());
			int dataType = mdCol.getDataType();
			column.setDataType(dataType);
			column.setPK(mdCol.isPK());
			String dataTypePara = mdCol.getDataTypePara();
			if (dataType == DataType.BIGDECIMAL)
			{
				// "18,2" gives length 18 and 2 decimals; a parameter without a comma makes
				// paras[1] throw ArrayIndexOutOfBoundsException.
				String[] paras = dataTypePara.split(",");
				column.setDataLength(VariantConvertor.toInt(paras[0]));
				column.setDecimalLength(VariantConvertor.toInt(paras[1]));
			}
			else
			{
				// A null or empty parameter leaves dataLength at -1, while "255" gives 255.
				if (dataTypePara != null && dataTypePara.length() > 0)
				{
					column.setDataLength(VariantConvertor.toInt(dataTypePara));
				}
			}
			table.putColumn(column);
		}
		return table;
	}
	
	/**
	 * 根据Table对象和DBType翻译出create table的sql语句
	 * @param table
	 * @param dbType
	 * @return
	 */
	public static String decodeTable(Table table, int dbType)
	{
		DBMaker maker = getDBMaker(dbType);
		
		String columnDef = "";
		ArrayList<Column> pks = table.getPK();
		// Key columns are emitted before all others and each entry starts with a comma, as in ",ID
		// <def>,Name <def>", followed by the maker's key clause.
		for(Column pk : pks)
		{
			columnDef += "," + pk.getKey() + " " + maker.getColumnDef(pk);
		}
		
		ArrayList<Column> cols = table.getColumns();
		for(Column col : cols)
		{
			columnDef += "," + col.getKey() + " " + maker.getColumnDef(col);
		}
		
		columnDef += maker.getPK(table);
		
		// Dropping the first character removes the leading comma of the first entry, giving
		// "CREATE TABLE T (ID <def>,Name <def>... )".
		columnDef = columnDef.substring(1); //去逗号
		
		String sql = "CREATE TABLE " + table.getKey() + " (" + columnDef + " )";
		
		return sql;
	}
	
	public static DBMaker getDBMaker(int dbType)
	{
		switch(dbType)
		{
			case 5:
				return sybaseMaker;
			case 3:
				return mysqlMaker;
			case 1:
				return oracleMaker;
			case 2:
				return sqlServerMaker;
			case 0:
				return db2Maker;
			// Code 4 and any other unmapped code give null, so decodeTable then fails with
			// NullPointerException on its first use of the maker.
			default:
				return null;
		}
	}
}
