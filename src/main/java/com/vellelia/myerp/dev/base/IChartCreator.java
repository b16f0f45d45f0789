package com.vellelia.myerp.dev.base;

import org.jfree.chart.JFreeChart;

/**
 * Builds a chart of one kind from a data cube.
 */
public abstract class IChartCreator {

	protected int _chartType;

	protected IChartDataCube _cube;

	public boolean isBorderVisible() {
		return false;
	}

	public abstract JFreeChart crateChart(int chartType, IChartDataCube chartData);
}
