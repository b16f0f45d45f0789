/*
 * Paints a UnitDataChart across the component's whole current size, building the chart first when
 * its chartReady flag is false; nothing is drawn while App.canPaint() returns false.
 */
package unnamed;

import com.vellelia.myerp.billform.type.UnitDataChart;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOComponent;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public final class ChartComponent extends JYIGOComponent {
   private UnitDataChart chartData = null;

   // One instance is created when the class is loaded
   static {
      new ChartComponent();
   }

   @Override
   public final void paint(Graphics graphics) {
      if (App.canPaint()) {
         UnitDataChart data;
         // chartData must be set through setChartData before the first paint that passes the
         // canPaint check.
         if (!(data = this.chartData).chartReady) {
            data.buildChart();
         }

         data.chart.draw((Graphics2D)graphics, new Rectangle(this.getSize()));
      }

   }

   public final void setChartData(UnitDataChart chartData) {
      this.chartData = chartData;
   }
}
