package unnamed;

import com.vellelia.myerp.dev.base.IChartCreator;
import com.vellelia.myerp.dev.base.IChartCreatorFactory;

public final class ChartCreatorFactory
  implements IChartCreatorFactory
{
  /**
   * Codes 1 to 11 each map to one creator. Any other code returns null.
   */
  public final IChartCreator createChartCreator(int paramInt)
  {
    IChartCreator localIChartCreator = null;
    switch (paramInt)
    {
    case 1:
      localIChartCreator = new VerticalChartSettings();
      break;
    case 2:
      localIChartCreator = new VerticalOrientationPlot();
      break;
    case 3:
      localIChartCreator = new VerticalChartPlot2();
      break;
    case 4:
      localIChartCreator = new VerticalChartPlot();
      break;
    case 5:
      localIChartCreator = new HorizontalChartPlot();
      break;
    case 6:
      localIChartCreator = new HorizontalChartSettings();
      break;
    case 7:
      localIChartCreator = new HorizontalChartOrientation();
      break;
    case 8:
      localIChartCreator = new OrientationChartPlot();
      break;
    case 9:
      localIChartCreator = new PieChartCreator();
      break;
    case 10:
      localIChartCreator = new ThreeDPieChartCreator();
      break;
    case 11:
      localIChartCreator = new LineChartCreator();
    }
    return localIChartCreator;
  }
}
