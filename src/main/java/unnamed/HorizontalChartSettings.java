/*
 * Bar chart variant that draws horizontally and in 3D, overriding only those two settings.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

public final class HorizontalChartSettings extends BarChartCreator
{
	@Override
	public final PlotOrientation getOrientation()
	{
		return PlotOrientation.HORIZONTAL;
	}

	@Override
	public final boolean is3D()
	{
		return true;
	}

}
