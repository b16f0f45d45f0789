/*
 * Builds one registry the first time it is needed and keeps it. The registry maps chart type codes
 * 1 to 11 to a display name and a creator factory. The map is a TreeMap, so getChartTypes lists
 * the types in ascending code order, whatever order they were registered in. getCreatorFactory
 * looks up the factory for a single code in the same map.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartCreatorFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class ChartTypeRegistry
{
  private static ChartTypeRegistry instance = null;
  private TreeMap types = null;

  private ChartTypeRegistry()
  {
  }

  private static ChartTypeRegistry getInstance()
  {
    // This condition comes down to instance being null, so the map is filled only on the first
    // call.
    if ((instance == null) && ((instance == null) || (instance.types == null))) {
      instance = new ChartTypeRegistry();
      instance.types = new TreeMap();
      ChartTypeRegistry registry = instance;
      // A single factory instance serves all eleven codes, so every lookup returns the same
      // object.
      ChartCreatorFactory factory = new ChartCreatorFactory();
      // Registration order has no effect on listing order: codes 5 to 8 are registered first but
      // are listed after 1 to 4.
      registry.register(5, "条状图", factory);
      registry.register(6, "3D条状图", factory);
      registry.register(7, "条状聚集图", factory);
      registry.register(8, "3D条状聚集图", factory);

      registry.register(1, "柱状图", factory);
      registry.register(2, "3D柱状图", factory);
      registry.register(3, "柱状聚集图", factory);
      registry.register(4, "3D柱状聚集图", factory);

      registry.register(9, "饼图", factory);
      registry.register(10, "3D饼图", factory);

      registry.register(11, "线图", factory);
    }
    return instance;
  }

  /**
   * chartType must be a registered code from 1 to 11. Otherwise get returns null and reading its
   * factory throws NullPointerException.
   */
  public static IChartCreatorFactory getCreatorFactory(int chartType) {
    ChartTypeRegistry registry = getInstance();
    ChartCreatorEntry entry = (ChartCreatorEntry)registry.types.get(chartType);
    return entry.factory;
  }

  private void register(int i, String s, IChartCreatorFactory factory)
  {
    ChartCreatorEntry entry = new ChartCreatorEntry(this, s, factory);
    // The key is autoboxed to Integer, and registering a code that is already present replaces its
    // earlier entry.
    this.types.put(i, entry);
  }

  public static Object[] getChartTypes()
  {
    ChartTypeRegistry registry = getInstance();
    ArrayList chartTypes = new ArrayList();
    Iterator iterator = registry.types.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry mapEntry = (Map.Entry)iterator.next();

      int i = ((Integer)mapEntry.getKey()).intValue();
      ChartCreatorEntry entry = (ChartCreatorEntry)mapEntry.getValue();
      String s = entry.name;
      IndexedText text = new IndexedText(s, i);
      chartTypes.add(text);
    }
    // Each element is an IndexedText holding a name and its code, in ascending code order. For
    // example, the first element carries code 1.
    return chartTypes.toArray();
  }
}
