package unnamed;

import org.jfree.chart.plot.PlotOrientation;

/**
 * Fixes the orientation to horizontal; everything else comes from AbstractChartPlot.
 */
public final class HorizontalChartPlot
  extends AbstractChartPlot
{
  @Override
  public final PlotOrientation getOrientation()
  {
    return PlotOrientation.HORIZONTAL;
  }
}
