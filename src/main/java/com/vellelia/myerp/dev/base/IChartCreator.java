package com.vellelia.myerp.dev.base;

import org.jfree.chart.JFreeChart;

/**
 * Builds a chart of one kind from a data cube.
 */
public abstract class IChartCreator {

	public abstract JFreeChart crateChart(int chartType, IChartDataCube chartData);
}
