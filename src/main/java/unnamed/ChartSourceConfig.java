package unnamed;

import com.vellelia.myerp.common.ERowType;

/**
 * Data source settings of a chart control, edited as one property value: the source grid, how
 * series and categories are taken from it and the column expansion.
 */
final class ChartSourceConfig {
	int gridIndex;
	boolean seriesInRow;
	String series;
	String category;
	ERowType sourceRowType;
	boolean useColumnExpand;
	String expandColumn;
	String expandGroupColumn;

	ChartSourceConfig() {
	}
}
