/*
 * An entity table in the designer, identified by a bill key, a table index, a key, a caption and a
 * table alias. It holds an ordered set of fields, which can be reached by index or by key and
 * removed by row index or by object. It also carries mapping settings: a filter string, whether
 * grid filtering is ignored, a source type, a data source key and a row trigger class name.
 */
package com.vellelia.myerp.datamap.designer.data;

import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

public interface IEntityDataTable {
	public void setBillKey(String key);
	public String getBillKey();
	
	public void setTableIndex(int index);
	public int getTableIndex();
	
	public void setKey(String key);
	public void setCaption(String caption);
	public String getKey();
	public String getCaption();
	 
	public void setTableNameAlias(String tableNameAlias);
	public String getTableNameAlias();
	
	public void addField(IEntityDataField field);
	public IEntityDataField getFieldAt(int index);
	public IEntityDataField getFieldByKey(String key);
	public int getFieldCount();
	public void remove(int rowIndex);
	public void remove(IEntityDataField dataField);
	
	public void setFilter(String filter);
	public String getFilter();
	
	public void setIgnoreGridFilter(boolean value);
	public boolean isIgnoreGridFilter();
	
	public void setSourceType(EMapSourceType value);
	public EMapSourceType getSourceType();
	
	public void setDataSource(String dataSourceKey);
	public String getDataSource();
	
	public void setRowTrigger(String rowTriggerClsName);
	public String getRowTrigger();
}
