/*
 * Declares chart settings as set/get pairs: an int chart type and text for the title, series label
 * and category label.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitChart {
	public void setChartType(int chartType);
	
	public int getChartType();
		
	public void setChartTitle(String title);
	
	public String getChartTitle() ;
	
	public void setSeriesLabel(String seriresLabel);

	public String getSeriesLabel();
	
	public void setCategoryLabel(String categoryLabel);

	public String getCategoryLabel();
}
