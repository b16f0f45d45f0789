/*
 * Chart data cube holding a fixed two-by-two sample: categories "项目一" and "项目二", series "序列一" and
 * "序列二", values 1.0 to 4.0, and a title and labels that the setters can replace. The private
 * constructor sizes the lists and fixes both counts at 2, the public one fills them, and the
 * getters read straight from these fields.
 */
package unnamed;

import com.vellelia.myerp.dev.base.IChartDataCube;

import java.util.ArrayList;

public final class SampleChartData extends IChartDataCube {
  /**
   * Chooses how getValue maps a cell to the flat values list; nothing in this class sets it to
   * true.
   */
  private boolean valueRowMajor = false;
  private ArrayList values = null;
  private String title = null;
  private int seriesCount = -1;
  private int categoryCount = -1;
  private ArrayList categories = null;
  private ArrayList seriesNames = null;
  private String categoryLabel = null;
  private String seriesLabel = null;

  private SampleChartData(int rows, int columns, boolean rowMajor) {
    this.valueRowMajor = false;
    this.seriesCount = 2;
    this.categoryCount = 2;
    this.values = new ArrayList(4);
    this.categories = new ArrayList(this.categoryCount);
    this.seriesNames = new ArrayList(this.seriesCount);
  }

  public SampleChartData() {
    this(2, 2, false);
    this.values.add(Double.valueOf(1.0D));
    this.values.add(Double.valueOf(2.0D));
    this.values.add(Double.valueOf(3.0D));
    this.values.add(Double.valueOf(4.0D));

    this.categories.add("项目一");
    this.categories.add("项目二");

    this.seriesNames.add("序列一");
    this.seriesNames.add("序列二");

    this.title = "图表示例";
    this.categoryLabel = "项目";
    this.seriesLabel = "序列";

  }

  @Override
  public final int getBindingType() {
    return 1;
  }

  @Override
  public final String getCategory(int index) {
    return ((String) this.categories.get(index));
  }

  @Override
  public final String getSeries(int index) {
    return ((String) this.seriesNames.get(index));
  }

  @Override
  public final int getSeriesCount() {
    return this.seriesCount;
  }

  @Override
  public final int getCategoryCount() {
    return this.categoryCount;
  }

  @Override
  public final String getCategoryLabel() {
    return this.categoryLabel;
  }

  @Override
  public final String getSeriesLabel() {
    return this.seriesLabel;
  }

  @Override
  public final void setCategoryLabel(String label) {
    this.categoryLabel = label;
  }

  @Override
  public final void setSeriesLabel(String label) {
    this.seriesLabel = label;
  }

  @Override
  public final String getTitle() {
    return this.title;
  }

  @Override
  public final double getValue(int row, int column) {
    if (this.valueRowMajor) {
      // Row-major index is column + row * seriesCount, so (1, 0) reads values[2] = 3.0.
      return ((Double) this.values.get(column + row * this.seriesCount)).doubleValue();
    }
    // Otherwise the index is row + column * categoryCount: (1, 0) reads values[1] = 2.0 and (0, 1)
    // reads values[2] = 3.0.
    return ((Double) this.values.get(row + column * this.categoryCount)).doubleValue();
  }

  @Override
  public final boolean isInRange(int row, int column) {
    return true;
  }

  @Override
  public final void setTitle(String title) {
    this.title = title;
  }
}
