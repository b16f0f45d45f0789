package com.vellelia.myerp.dev.base;

/**
 * Gives the chart creator for a chart type.
 */
public interface IChartCreatorFactory {

	IChartCreator createChartCreator(int chartType);
}
