package unnamed;

import com.vellelia.myerp.dev.base.IChartCreatorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps chart type codes to a display name and a creator factory. All eleven codes share one
 * ChartCreatorFactory.
 */
public final class ChartTypeRegistry
{
  private static ChartTypeRegistry instance = null;
  private TreeMap types = null;

  private ChartTypeRegistry()
  {
  }

  private static ChartTypeRegistry getInstance()
  {
    // The registry is built on the first call only, and later calls return the same instance.
    if ((instance == null) && ((instance == null) || (instance.types == null))) {
      instance = new ChartTypeRegistry();
      instance.types = new TreeMap();
      ChartTypeRegistry localChartTypeRegistry = instance;
      ChartCreatorFactory localChartCreatorFactory = new ChartCreatorFactory();
      // Registration order does not matter, because the TreeMap sorts the codes.
      localChartTypeRegistry.register(5, "条状图", localChartCreatorFactory);
      localChartTypeRegistry.register(6, "3D条状图", localChartCreatorFactory);
      localChartTypeRegistry.register(7, "条状聚集图", localChartCreatorFactory);
      localChartTypeRegistry.register(8, "3D条状聚集图", localChartCreatorFactory);

      localChartTypeRegistry.register(1, "柱状图", localChartCreatorFactory);
      localChartTypeRegistry.register(2, "3D柱状图", localChartCreatorFactory);
      localChartTypeRegistry.register(3, "柱状聚集图", localChartCreatorFactory);
      localChartTypeRegistry.register(4, "3D柱状聚集图", localChartCreatorFactory);

      localChartTypeRegistry.register(9, "饼图", localChartCreatorFactory);
      localChartTypeRegistry.register(10, "3D饼图", localChartCreatorFactory);

      localChartTypeRegistry.register(11, "线图", localChartCreatorFactory);
    }
    return instance;
  }

  /**
   * paramInt must be a registered code from 1 to 11. Otherwise get returns null and reading its
   * factory throws NullPointerException.
   */
  public static IChartCreatorFactory getCreatorFactory(int paramInt) {
    ChartTypeRegistry localChartTypeRegistry = getInstance();
    ChartCreatorEntry localChartCreatorEntry = (ChartCreatorEntry)localChartTypeRegistry.types.get(paramInt);
    return localChartCreatorEntry.factory;
  }

  private void register(int i, String s, IChartCreatorFactory factory)
  {
    ChartCreatorEntry localChartCreatorEntry = new ChartCreatorEntry(this, s, factory);
    this.types.put(i, localChartCreatorEntry);
  }

  /**
   * Returns one IndexedText of name and code per type, in ascending code order from 1 to 11.
   */
  public static Object[] getChartTypes()
  {
    ChartTypeRegistry localChartTypeRegistry = getInstance();
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = localChartTypeRegistry.types.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry)localIterator.next();

      int i = ((Integer)localEntry.getKey()).intValue();
      ChartCreatorEntry localChartCreatorEntry = (ChartCreatorEntry)localEntry.getValue();
      String s = localChartCreatorEntry.name;
      IndexedText localIndexedText = new IndexedText(s, i);
      localArrayList.add(localIndexedText);
    }
    return localArrayList.toArray();
  }
}
