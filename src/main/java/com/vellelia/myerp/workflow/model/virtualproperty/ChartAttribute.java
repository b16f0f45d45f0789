/*
 * Accessors for a chart group and chart ID, plus a text form.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

public interface ChartAttribute {

	void setChartGroup(String chartGroup);

	String getChartGroup();

	void setChartID(int chartID);

	int getChartID();

	String chartAttributeToString();

}
