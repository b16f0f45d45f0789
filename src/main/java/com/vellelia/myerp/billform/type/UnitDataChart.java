/*
 * Holds a chart built from a data cube for a given chart type. buildChart looks up a creator
 * factory for chartType, creates the chart and marks it ready, while setChartType clears
 * chartReady so a later buildChart is needed. getData returns the built chart, or null before
 * buildChart; setData ignores its argument and returns false, and captions are always null.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.jfree.chart.JFreeChart;

import unnamed.ChartTypeRegistry;

public class UnitDataChart implements IUnitData {
	public JFreeChart chart = null;
	public IChartDataCube dataCube = null;
	private int chartType = -1;
	
	/**
	 * Set only by buildChart and cleared only by setChartType; changes to dataCube do not reset
	 * it.
	 */
	public boolean chartReady = false;

	public UnitDataChart(IChartDataCube dataCube, int chartType) {
		this.dataCube = dataCube;
		this.chartType = chartType;
	}

	@Override
	public void setCustomData(Object custom) {

	}

	@Override
	public Object getCustomData() {

		return null;
	}

	public void setChartType(int chartType) {
		this.chartType = chartType;
		chartReady = false;
	}
	
	public final void buildChart() {
		chart = ChartTypeRegistry.getCreatorFactory(chartType).createChartCreator(chartType).crateChart(chartType, dataCube);
		chartReady = true;
	}

	@Override
	public int compareTo(IUnitData o) {

		return 0;
	}

	@Override
	public String getCaption() {

		return null;
	}

	@Override
	public Object getData() {

		return chart;
	}

	@Override
	public String getExtendCaption() {

		return null;
	}

	@Override
	public void putBytes(ByteArrayOutputStream stream) {

	}

	@Override
	public void setCaption(String caption) {

	}

	@Override
	public boolean setData(Object data) {

		return false;
	}

	@Override
	public void setExtendCaption(String extendCaption) {

	}

	@Override
	public void toObject(ByteArrayInputStream stream) {

	}
}
