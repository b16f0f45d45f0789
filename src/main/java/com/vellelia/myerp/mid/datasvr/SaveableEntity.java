/*
 * Holds one table-bound row as an array of values in field-list order, read and written by field
 * key, with typed getters that parse each value's string form.
 */
package com.vellelia.myerp.mid.datasvr;

import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Table;

public class SaveableEntity extends BaseEntity implements Saveable {
	
	private Table table;

	public Table getTable() {
		return table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	protected SaveableEntity(Table table) {
		super();
		this.table = table;
		// Slot i matches field i of the table's field list, which is the index findColumnIndex
		// returns.
		values=new Object[table.getFieldList().size()];
	}
	
	public void setValue(String columnKey, Object dataValue) {
		setValue(findColumnIndex(columnKey),dataValue);
	}
    public Object getValue(String columnKey) {
    	return getValue(findColumnIndex(columnKey));
	}
    
    public String getString(String columnKey) {
    	if(getValue(columnKey)==null)
    		return null;
    	return getValue(columnKey).toString();
	}
	
    /**
     * Null yields 0. Otherwise the value's toString is parsed, so a stored 42 gives 42 but "3.5"
     * throws NumberFormatException.
     */
    public Integer getInteger(String columnKey) {
    	if(getString(columnKey)==null)
    		return 0;
    	return Integer.parseInt(getString(columnKey));
	}
	
	public Long getLong(String columnKey) {
		if(getString(columnKey)==null)
    		return 0L;
    	return Long.parseLong(getString(columnKey));
	}

	public Float getFloat(String columnKey) {
		if(getString(columnKey)==null)
    		return 0F;
    	return Float.parseFloat(getString(columnKey));
	}

	public Double getDouble(String columnKey) {
		if(getString(columnKey)==null)
    		return 0.0;
    	return Double.parseDouble(getString(columnKey));
	}

	/**
	 * Linear search by key, returning -1 when no field matches.
	 */
	public int findColumnIndex(String columnKey) {
		for (int i = 0; i < table.getFieldList().size(); i++) {
			if (table.getFieldList().get(i).getKey().equals(columnKey)) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public String toString(){
		// Example: table key Order with primary key ID holding 7 gives "Order:ID=7".
		return table.getKey()+":"+table.getPrimaryKey().getKey()+"="+getValue(table.getPrimaryKey().getKey());
	}
	
}
