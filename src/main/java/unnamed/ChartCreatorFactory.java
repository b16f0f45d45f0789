/*
 * Maps an integer chart-type code to a new chart creator. Each call returns a fresh instance, so
 * callers never share creator state.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartCreator;
import com.vellelia.myerp.dev.base.IChartCreatorFactory;

public final class ChartCreatorFactory
  implements IChartCreatorFactory
{
  /**
   * Codes 1 to 11 each select one creator class. Any other code, such as 0 or 12, falls through
   * the switch and returns null, so callers must handle a null result.
   */
  public final IChartCreator createChartCreator(int chartType)
  {
    IChartCreator creator = null;
    switch (chartType)
    {
    case 1:
      creator = new VerticalChartSettings();
      break;
    case 2:
      creator = new VerticalOrientationPlot();
      break;
    case 3:
      creator = new VerticalChartPlot2();
      break;
    case 4:
      creator = new VerticalChartPlot();
      break;
    case 5:
      creator = new HorizontalChartPlot();
      break;
    case 6:
      creator = new HorizontalChartSettings();
      break;
    case 7:
      creator = new HorizontalChartOrientation();
      break;
    case 8:
      creator = new OrientationChartPlot();
      break;
    case 9:
      creator = new PieChartCreator();
      break;
    case 10:
      creator = new ThreeDPieChartCreator();
      break;
    // Last case, so the missing break only reaches the end of the switch.
    case 11:
      creator = new LineChartCreator();
    }
    return creator;
  }
}
