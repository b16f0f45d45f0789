/*
 * Holds one position of the exported grid: the cell whose content it shows, whether it starts a
 * visible merged block, and that block's row and column span.
 */
package com.vellelia.myerp.billui.ExportToExcel;

import com.vellelia.myerp.billform.grid2.BillFormCell2;

public class VirtualCell {
	private BillFormCell2 referenceCell = null;
	/**
	 * VirtualGrid sets these package-private fields directly right after construction.
	 */
	boolean mergedHead = false;
	int mergedRowSpan = 0;
	int mergedColumnSpan = 0;
	public VirtualCell(BillFormCell2 referenceCell){
		this.referenceCell = referenceCell;
	}
	public BillFormCell2 getReferenceCell(){
		return this.referenceCell;
	}
	
	public boolean isMergedHead(){
		return this.mergedHead;
	}
	
	public int getMergedRowSpan(){
		return this.mergedRowSpan;
	}
	
	public int getMergedColumnSpan(){
		return this.mergedColumnSpan;
	}
}
