/*
 * Row predicate over a RowSet defined by filter text. The constructor parses the text once into a
 * RowSetFilter, and evaluate and canFastFilter delegate to it. Text that is null, "0" or
 * "AdFilterPendingRecords" (in any case) is not parsed, and every non-null row passes.
 */
package com.vellelia.myerp.common.rowset;

import com.sun.rowset.internal.BaseRow;

import javax.sql.RowSet;

import unnamed.FilterConditionParser;
import unnamed.RowSetFilter;

public class PredicateImpl implements BKPredicate {
	private RowSet rowSet;
	private String filterText;
	private RowSetFilter fastFilter;
	
	public PredicateImpl(RowSet rowSet, String filterText) {
		super();
		this.rowSet = rowSet;
		this.filterText = filterText;
		if(filterText==null || filterText.equals("0")||filterText.equalsIgnoreCase("AdFilterPendingRecords")){
			return;
		}
		FilterConditionParser fcp=FilterConditionParser.getInstance();
		this.fastFilter = fcp.parseFilter(this.rowSet, this.filterText);
	}

	public boolean evaluate(BaseRow row) {
		if (row == null)
			return false;

		if (filterText == null || filterText.equals("0")||filterText.equalsIgnoreCase("AdFilterPendingRecords")) {
			return true;
		}
		if(this.fastFilter!=null){
			return this.fastFilter.matches(row);
		}else{
			return true;//没有解析出的过滤条件时全部放行
		}
	}

	/**
	 * Null maps back to "0", the same pass-all marker the constructor accepts.
	 */
	public String getFilter() {
		if (filterText == null)
			return "0";
		return filterText;
	}

	/**
	 * False whenever no filter was parsed.
	 */
	public boolean canFastFilter(String[] inserrtRows) {
		if (this.fastFilter == null)
			return false;
		return this.fastFilter.matchesAny(inserrtRows);
	}
	
	public IndexFilter[] convertFilters(){
		return this.fastFilter.getFilters();	
	}
}
