/*
 * Sets up vertical, three-dimensional, stacked bars by overriding the creator's three style
 * queries.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

public final class VerticalChartPlot extends BarChartCreator {

	@Override
	public PlotOrientation getOrientation() {
		return PlotOrientation.VERTICAL;
	}

	@Override
	public boolean is3D() {
		return true;
	}

	@Override
	public boolean isStacked() {
		return true;
	}

}
