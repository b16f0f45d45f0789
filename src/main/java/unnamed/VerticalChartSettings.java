/*
 * Bar chart creator that lays its plot out vertically.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

public final class VerticalChartSettings extends BarChartCreator {

	@Override
	public final PlotOrientation getOrientation() {
		return PlotOrientation.VERTICAL;
	}
}
