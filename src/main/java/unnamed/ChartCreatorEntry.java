/*
 * Pairs a chart type name with the factory that creates it; the registry argument is accepted but
 * not stored.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartCreatorFactory;

final class ChartCreatorEntry {
   public String name = "";
   public IChartCreatorFactory factory = null;

   public ChartCreatorEntry(ChartTypeRegistry registry, String name, IChartCreatorFactory factory) {
      this.name = name;
      this.factory = factory;
   }
}
