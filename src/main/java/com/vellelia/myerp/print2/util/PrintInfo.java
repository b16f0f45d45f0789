/*
 * Print options shared by Print and the print workshop. They cover the empty-fill and
 * invisible-as-empty switches, the current page index, a preferred printer, an alert flag with its
 * prompt message, and a trial flag.
 */
package com.vellelia.myerp.print2.util;

public class PrintInfo
{
	public PrintInfo()
	{
		
	}
	public boolean fillEmptyPrint = false;

	public boolean invisibleAsEmpty = false;
	
	/**
	 * Starts at -1; it is public, so it can be written directly, as no setter exists for it.
	 */
	public int curPageIndex = -1;
	
	/**
	 * preferredPrinter, promptMsgBeforePrint and probation are package-private, so only classes in
	 * this package can set the first two, which have no setter.
	 */
	String preferredPrinter = null;
	
	private boolean alertFillEmpty = false;
	
	String promptMsgBeforePrint = null;
	
	//试用状态
	boolean probation = true;

	public void setFillEmptyPrint(boolean var) {
		this.fillEmptyPrint = var;
	}
	
	public void setInvisibleAsEmpty(boolean var) {
		this.invisibleAsEmpty = var;
	}
	
	public int getCurPageIndex()
	{
		return this.curPageIndex;
	}
	
	public String getPreferredPrinter()
	{
		return this.preferredPrinter;
	}
	
	public void setAlertFillEmpty(boolean value)
	{
		this.alertFillEmpty = value;
	}
	
	public boolean isAlertFillEmpty()
	{
		return this.alertFillEmpty;
	}
	
	public String getPromptMsgBeforePrint() {
		return this.promptMsgBeforePrint;
	}
	
	public void setProbation(boolean var)
	{
		this.probation = var;
	}

}
