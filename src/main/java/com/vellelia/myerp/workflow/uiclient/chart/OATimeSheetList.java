/*
 * Adapts a BillFormGrid2 to IWorkItemTimeSheetList. The first two grid rows are skipped, so item i
 * is read from grid row i + 2. The executor, start and finish column indexes come from the
 * setters, and those setters and setGridIndex must all be called before any getter.
 */
package com.vellelia.myerp.workflow.uiclient.chart;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

import java.util.Date;

public class OATimeSheetList implements IWorkItemTimeSheetList {
	private BillFormGrid2 grid = null;
	
	private int startTimeIndex = -1;
	private int finishTimeIndex = -1;
	private int executorIndex = -1;
		
	public void setGridIndex(BillFormGrid2 g) {
		grid = g;
	}
	
	public void setStartTimeIndex(int i) {
		startTimeIndex = i;
	}
	
	public void setFinishTimeIndex(int i) {
		finishTimeIndex = i;
	}
	
	public void setExecutorIndex(int i) {
		executorIndex = i;
	}
	
	
	@Override
	public int getWorkItemCount() {
		// A grid with fewer than two rows yields a negative count.
		return grid.getRowCount() - 2;
	}
	@Override
	public String getWorkItemExecutor(int index) {
		return grid.getCellCaption(index + 2, executorIndex);
	}
	
	@Override
	public Date getWorkItemFinishTime(int index) {
		// A String cell gives null; any other non-Date value fails the cast.
		Object o = grid.getCellValue(index + 2, this.finishTimeIndex);
		if (o instanceof String) {
			return null;
		}
		return (Date) o;
	}
	
	@Override
	public Date getWorkItemStartTime(int index) {
		Object o = grid.getCellValue(index + 2, this.startTimeIndex);
		if (o instanceof String) {
			return null;
		}
		return (Date) o;
	}
	
	
}
