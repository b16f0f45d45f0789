/*
 * Holds a grid number and a RowTrg string, starting at 0 and the empty string, with plain getters
 * and setters and no checks.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class BillCaseRowTrg {
	private int lGrid = 0;
	private String RowTrg = "";
	public void setLGrid(int value){
		lGrid = value;
	}
	
	public int getLGrid(){
		return lGrid;
	}
	
	public void setRowTrg(String value){
		RowTrg = value;
	}
	
	public String getRowTrg(){
		return RowTrg;
	}
}
