/*
 * Declares a collection of IDicField entries grouped by table, with lookups from field index to
 * table index, table names and BillMetaField lists per table, and checks for field keys and SQL
 * keys.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.ArrayList;

public interface IDicCacheFields
{
	public void add(IDicField DicField);

	public int getTableIndex(final int fieldIndex);

	public int tableSize();

	public String getTableName(final int tableIndex);

	public boolean hasMultiSingleTable();

	public ArrayList<BillMetaField> getTableFields(final int tableIndex);

	public IDicField getPropFiled(String fieldKey);

	public boolean containsField(final String fieldKey);

	public boolean containsFieldSQL(final String key);

	// 用于设置字段
	public void setFieldInSQL(final String key);
}
