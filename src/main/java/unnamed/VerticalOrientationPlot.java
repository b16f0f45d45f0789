package unnamed;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Bar chart settings for BarChartCreator: a 3D chart drawn with vertical orientation.
 */
public final class VerticalOrientationPlot extends BarChartCreator {
	@Override
	public final boolean is3D() {
		return true;
	}

	@Override
	public final PlotOrientation getOrientation() {
		return PlotOrientation.VERTICAL;
	}
}
