/*
 * Builds a JFreeChart bar chart from a chart data cube. crateChart stores the type and cube,
 * builds a category dataset from the cube, and picks one of four ChartFactory bar variants from
 * is3D and isStacked. It then restyles the result: white background, title rebuilt with the cube's
 * title font, integer ticks and cube fonts on the value axis, cube fonts on the legend and
 * category axis, no bar outlines, and tilted category labels. The three public getters let a
 * subclass change orientation, depth and stacking; here they give null, false and false.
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
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

public class BarChartCreator extends IChartCreator {
	
	public PlotOrientation getOrientation() {
		return null;
	}
	
	public boolean is3D() {
		return false;
	}
	
	public boolean isStacked() {
		return false;
	}
	
	@Override
	public JFreeChart crateChart(int chartType, IChartDataCube cube) {
		this._chartType = chartType;
		this._cube = cube;
		// 显示图例？
		boolean showLegend = this._cube.isShowLegend();
		// 用于构建Jfreechart的数据集
		CategoryDataset dataset = ChartDatasetBuilder.buildDataset(this._cube);
		// 表示创建出来的图表对象
		JFreeChart chart = null;
		// With is3D and isStacked both false as defined here, the plain createBarChart branch is
		// taken. Every branch turns tooltips on and URLs off.
		if (this.is3D()) {
			if (this.isStacked()) {
				chart = ChartFactory.createStackedBarChart3D(this._cube.getTitle(), this._cube
						.getCategoryLabel(), this._cube.getSeriesLabel(), dataset, this
						.getOrientation(), showLegend, true, false);
			}
			else {
				chart = ChartFactory.createBarChart3D(this._cube.getTitle(),
						this._cube.getCategoryLabel(), this._cube.getSeriesLabel(), dataset, this
								.getOrientation(), showLegend, true, false);
			}
		}
		else {
			if (this.isStacked()) {
				chart = ChartFactory.createStackedBarChart(this._cube.getTitle(), this._cube
						.getCategoryLabel(), this._cube.getSeriesLabel(), dataset, this
						.getOrientation(), showLegend, true, false);
			}
			else {
				chart = ChartFactory.createBarChart(this._cube.getTitle(), this._cube
						.getCategoryLabel(), this._cube.getSeriesLabel(), dataset, this
						.getOrientation(), showLegend, true, false);
			}
		}
		// 设置图表背景色
		chart.setBackgroundPaint(Color.white);
		// 获取CategoryPlot来进一步控制图形样式
		CategoryPlot plot = (CategoryPlot) chart.getPlot();
		Font titleFont = this._cube.getTitleFont();
		String tmpStr = "";
		// Keeps the title text ChartFactory created and replaces only its font. When there is no
		// title, an empty string is used.
		TextTitle title = chart.getTitle();
		if (title != null) {
			tmpStr = title.getText();
		}
		chart.setTitle(new TextTitle(tmpStr, titleFont));
		// 设置Range轴属性
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units stop the value axis from labelling fractional steps such as 0.5.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setLabelFont(this._cube.getRangeAxisFont());
		rangeAxis.setTickLabelFont(this._cube.getRangeAxisFont());

		// 设置图例属性
		if (showLegend) {
			// Guarded by showLegend because ChartFactory adds no legend when that flag is false,
			// and getLegend would then return null.
			chart.getLegend().setItemFont(this._cube.getLegendFont());
		}
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// 设置柱子是否画边线
		renderer.setDrawBarOutline(false);
		CategoryAxis domainAxis = plot.getDomainAxis();
		// 0.5235987755982988 radians is π/6, so category labels are rotated 30 degrees upward.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions
				.createUpRotationLabelPositions(0.5235987755982988D));
		domainAxis.setLabelFont(this._cube.getDomainAxisFont());
		domainAxis.setTickLabelFont(this._cube.getDomainAxisFont());
		chart.setBorderVisible(this.isBorderVisible());
		return chart;
	}

}
