/*
 * Builds a JFreeChart pie chart from a chart data cube, using the first value of each series as
 * that series' slice. The chart type and cube are stored in inherited fields first. is3D returns
 * false here and chooses between the flat and 3D factory methods, so a subclass can override it to
 * switch. The fonts for the title, legend and labels come from the cube or are fixed here, and the
 * plot is not forced to be circular.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartCreator;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;

public class PieChartCreator extends IChartCreator {
   public boolean is3D() {
      return false;
   }

   @Override
   public JFreeChart crateChart(int chartType, IChartDataCube chartData) {
      this._chartType = chartType;
      this._cube = chartData;
      boolean showLegend = this._cube.isShowLegend();
      IChartDataCube cube = this._cube;
      DefaultPieDataset dataset = new DefaultPieDataset();
      int seriesCount = cube.getSeriesCount();

      for(int i = 0; i < seriesCount; ++i) {
         // Series i becomes a slice keyed by getSeries(i) with value getValue(i, 0); three series
         // give three slices, and any further columns are ignored.
         dataset.setValue(cube.getSeries(i), cube.getValue(i, 0));
      }

      JFreeChart chart;
      if(this.is3D()) {
         chart = ChartFactory.createPieChart3D(this._cube.getTitle(), dataset, showLegend, true, false);
      } else {
         chart = ChartFactory.createPieChart(this._cube.getTitle(), dataset, showLegend, true, false);
      }

      PiePlot plot;
      (plot = (PiePlot)chart.getPlot()).setLabelFont(new Font("宋体", Font.PLAIN, 12));
      plot.setNoDataMessage("No data available");
      plot.setCircular(false);
      plot.setLabelGap(0.02D);
      Font titleFont = this._cube.getTitleFont();
      // The title is rebuilt with the same text so that the cube's title font takes effect.
      chart.setTitle(new TextTitle(chart.getTitle().getText(), titleFont));
      if(showLegend) {
         chart.getLegend().setItemFont(this._cube.getLegendFont());
      }

      chart.setBorderVisible(this.isBorderVisible());
      return chart;
   }
}
