/*
 * Collects one table's columns, split by isPK into two lists that each keep insertion order. getPK
 * and getColumns return those lists themselves, so a caller that changes them changes the table.
 */
package com.vellelia.myerp.workflow.db.config;

import java.util.ArrayList;

public class Table
{
	private String key = null;
	@SuppressWarnings("unchecked")
	private ArrayList pkColumns = new ArrayList();
	@SuppressWarnings("unchecked")
	private ArrayList columns = new ArrayList();
	
	public Table(String tableKey)
	{
		this.key = tableKey;
	}
	
	@SuppressWarnings("unchecked")
	public void putColumn(Column column)
	{
		if(column.isPK()) {
			pkColumns.add(column);
		} else {
			columns.add(column);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getPK()
	{
		return pkColumns;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getColumns()
	{
		return columns;
	}
	
	public String getKey()
	{
		return key;
	}
}
