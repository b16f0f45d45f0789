/*
 * Pairs a chart group with a chart ID; it can be copied through getDeepClone and prints as
 * group:ID.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

public class TChartAttribute {
	/**
	 * No defaults are set, so a new instance has a null group and ID 0 and prints as null:0.
	 */
	private String chartGroup;
	private int chartID;

	public TChartAttribute() {

	}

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
		TChartAttribute clone = new TChartAttribute();
		clone.setChartGroup(this.chartGroup);
		clone.setChartID(this.chartID);
		return clone;
	}
	
	@Override
	public String toString() {
		return this.chartGroup + ":" + this.chartID;
	}
}
