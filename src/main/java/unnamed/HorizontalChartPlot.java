package unnamed;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Fixes the orientation to horizontal; everything else comes from BarChartCreator.
 */
public final class HorizontalChartPlot
  extends BarChartCreator
{
  @Override
  public final PlotOrientation getOrientation()
  {
    return PlotOrientation.HORIZONTAL;
  }
}
