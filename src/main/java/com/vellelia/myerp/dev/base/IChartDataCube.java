package com.vellelia.myerp.dev.base;

import java.awt.Font;

/**
 * Data a chart is drawn from: series by categories of values, with a title and axis labels.
 * Binding type 0 is a static binding, 1 a dynamic one.
 */
public abstract class IChartDataCube {

	private String title = "";

	private String seriesLabel = "";

	private String categoryLabel = "";

	private boolean showLegend = true;

	private Font titleFont = new Font("Dialog", Font.BOLD, 14);

	private Font legendFont = new Font("Dialog", Font.PLAIN, 12);

	private Font rangeAxisFont = new Font("Dialog", Font.PLAIN, 12);

	private Font domainAxisFont = new Font("Dialog", Font.PLAIN, 12);

	public abstract String getCategory(int index);

	public abstract int getCategoryCount();

	public abstract String getSeries(int index);

	public abstract int getSeriesCount();

	public abstract double getValue(int seriesIndex, int categoryIndex);

	public int getBindingType() {
		return 0;
	}

	/**
	 * Whether a change of the given cell affects the chart data.
	 */
	public boolean isInRange(int row, int column) {
		return false;
	}

	/**
	 * Reads the data; nothing to do for data that is already held.
	 */
	public void load() throws Throwable {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSeriesLabel() {
		return seriesLabel;
	}

	public void setSeriesLabel(String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public Font getLegendFont() {
		return legendFont;
	}

	public Font getRangeAxisFont() {
		return rangeAxisFont;
	}

	public Font getDomainAxisFont() {
		return domainAxisFont;
	}
}
