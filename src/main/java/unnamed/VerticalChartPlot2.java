/*
 * Sets up the inherited bar chart building for vertically oriented bars with the series stacked.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

/**
 * <p>Title: VerticalChartPlot2</p>
 * <p>Description: 垂直图表绘图类</p>
 */
public final class VerticalChartPlot2 extends BarChartCreator {

	@Override
	public final PlotOrientation getOrientation() {
		return PlotOrientation.VERTICAL;
	}

	@Override
	public final boolean isStacked() {
		return true;
	}
}
