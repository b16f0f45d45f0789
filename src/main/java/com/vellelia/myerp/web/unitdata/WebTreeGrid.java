/*
 * Grid variant whose tree-related settings all come from one master column.
 */
package com.vellelia.myerp.web.unitdata;

import unnamed.RowBodyJsonConverter;

public class WebTreeGrid extends WebGrid
{
	private String masterColumnId;

	private String autoExpandColumn;

	private Boolean stripeRows;

	private RowBodyJsonConverter viewConfig;

	/**
	 * Uses the same id for both the master column and the auto-expand column, turns on striping,
	 * and builds a view config bound to this grid. Until this is called, all four getters return
	 * null.
	 */
	public void setMasterColumn(String columnId)
	{
		this.masterColumnId = columnId;
		this.autoExpandColumn = columnId;
		stripeRows = true;
		viewConfig = new RowBodyJsonConverter(this);
	}

	public RowBodyJsonConverter getViewConfig()
	{
		return viewConfig;
	}

	public Boolean getStripeRows()
	{
		return stripeRows;
	}

	public String getMaster_column_id()
	{
		return masterColumnId;
	}

	public String getAutoExpandColumn()
	{
		return autoExpandColumn;
	}
	
}
