/*
 * Read contract for a table that takes part in a data map, covering its identity, a mutable index
 * and start coordinates, and its source, filtering and row-trigger settings.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

public interface IMapMetaTable {
	public String getKey();

	public int getTableIndex();

	public void setTableIndex(int iTableIndex);

	public int getStartX();

	public int getStartY();

	public void setStartX(int x);

	public void setStartY(int y);

	public String getFilter();

	public boolean isIgnoreGridFilter();

	public EMapSourceType getSourceType();

	public String getDataSource();

	public String getRowTrigger();
}
