/*
 * Pairs a chart group name with a numeric chart ID, copies them through getDeepClone and prints
 * them as group:id, for example "main:3"; an unset instance prints "null:0".
 */
package com.vellelia.myerp.workflow.property.object;

public class TChartAttribute {
	private String chartGroup;
	private int chartID;

	public String getChartGroup() {
		return chartGroup;
	}

	public void setChartGroup(String chartGroup) {
		this.chartGroup = chartGroup;
	}

	public int getChartID() {
		return chartID;
	}

	public void setChartID(int chartID) {
		this.chartID = chartID;
	}

	public TChartAttribute getDeepClone() {
		TChartAttribute attrInst = new TChartAttribute();

		attrInst.setChartGroup(this.chartGroup);
		attrInst.setChartID(this.chartID);

		return attrInst;
	}

	public String toString() {
		return this.chartGroup + ":" + this.chartID;
	}
}
