/*
 * Builds a vertical JFreeChart line chart from a chart data cube. The chart type and cube are
 * stored in the inherited fields, and the dataset comes from ChartDatasetBuilder. The chart is
 * then restyled with fonts from the cube for the title, the range axis, the optional legend and
 * the category axis.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartCreator;
import com.vellelia.myerp.dev.base.IChartDataCube;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

/**
 * 折线图创建器。
 * 
 */
public final class LineChartCreator extends IChartCreator
{

	@Override
	public JFreeChart crateChart(int chartType, IChartDataCube cube)
	{
		this._chartType = chartType;
		this._cube = cube;
		boolean hasLegend = this._cube.isShowLegend();
		CategoryDataset dataset = ChartDatasetBuilder.buildDataset(this._cube);

		JFreeChart chart = null;
		// The arguments are the title, the category axis label, the value axis label, the dataset,
		// the orientation, whether to show a legend, tooltips on and URLs off.
		chart = ChartFactory.createLineChart(this._cube.getTitle(), this._cube.getCategoryLabel(),
				this._cube.getSeriesLabel(), dataset, PlotOrientation.VERTICAL, hasLegend, true, false);
		
		// 设置白色背景
		chart.setBackgroundPaint(Color.white);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		Font titleFont = this._cube.getTitleFont();
		// The title is replaced with a new TextTitle that keeps the generated text but uses the
		// cube's title font.
		chart.setTitle(new TextTitle(chart.getTitle().getText(), titleFont));

		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units keep the value axis ticks on whole numbers, for example 0, 1, 2
		// instead of 0.5 steps.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());// 将Y轴改为整数
		rangeAxis.setLabelFont(this._cube.getRangeAxisFont());
		rangeAxis.setTickLabelFont(this._cube.getRangeAxisFont());

		// getLegend returns null when the chart was created without a legend, so the legend font
		// is set only when hasLegend is true.
		if (hasLegend)
		{
			chart.getLegend().setItemFont(this._cube.getLegendFont());
		}

		CategoryAxis domainAxis = plot.getDomainAxis();
		// Category labels are rotated upward by π/6 radians, which is 30 degrees, so long labels
		// do not overlap.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 6.0)); 
		domainAxis.setLabelFont(this._cube.getDomainAxisFont());
		domainAxis.setTickLabelFont(this._cube.getDomainAxisFont());
		chart.setBorderVisible(this.isBorderVisible());

		return chart;
	}
}
