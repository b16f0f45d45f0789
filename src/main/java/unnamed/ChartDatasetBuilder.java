package unnamed;

import com.vellelia.myerp.dev.base.IChartDataCube;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * 图表数据集构建器
 * 
 * 将 IChartDataCube 中的数据转换为 JFreeChart 的 CategoryDataset。
 */
public final class ChartDatasetBuilder
{
    /**
     * 从 IChartDataCube 构建 JFreeChart CategoryDataset
     * 
     * 按系列 × 分类遍历数据立方体，将 (值, 系列名, 分类名) 添加到 DefaultCategoryDataset。
     * 
     * @param cube 数据立方体
     * @return 构建完成的 CategoryDataset
     */
    protected static CategoryDataset buildDataset(IChartDataCube cube)
    {
        // Series form the outer loop and categories the inner one, so 2 series and 3 categories
        // give 6 addValue calls. Zero of either gives an empty dataset.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        int seriesCount = cube.getSeriesCount();
        int categoryCount = cube.getCategoryCount();

        for (int s = 0; s < seriesCount; s++)
        {
            String seriesName = cube.getSeries(s);
            for (int c = 0; c < categoryCount; c++)
            {
                String categoryName = cube.getCategory(c);
                // A repeated pair of series and category names overwrites the earlier value.
                dataset.addValue(cube.getValue(s, c), seriesName, categoryName);
            }
        }

        return dataset;
    }
}
