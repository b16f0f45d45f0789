/*
 * An undoable command that puts a sample chart into a grid. doCmd builds the chart, binds it to
 * the grid index given at construction, draws its sample data and adds it to the grid at a fixed
 * rectangle. undoCmd removes that same chart and redraws.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;

import java.awt.Rectangle;

/**
 * 网格嵌入图形的命令类。
 */

public final class AddChartCmd implements IBaseCmd {
    private BillFormGrid2 grid = null;
    private int gridIndex = -1;

    /**
     * Set by doCmd and read by undoCmd, so undoing means something only after doCmd has run.
     */
    private GridEmbeddedChart chart = null;

    /**
     * 构造网格嵌入图形的命令。
     * 
     * @param grid
     * @param gridIndex
     */
    public AddChartCmd(BillFormGrid2 grid, int gridIndex) {
        this.grid = grid;
        this.gridIndex = gridIndex;
    }

    /**
     * 执行增加图形的操作。
     */
    @Override
    public final boolean doCmd() {
        this.chart = new GridEmbeddedChart(grid.getInnerGrid());
        chart.ensureCreator(1);
        chart.setChartType(1);

        // 创建示范用的图形数据
        final SampleChartData data = new SampleChartData();

        // 将图形关联到网格
        final BillMetaUIGridEmbeddable embedded = new BillMetaUIGridEmbeddable();
        // The control object of the new embeddable's field is cast to a chart descriptor and given
        // this command's grid index and binding type before the embeddable is attached as the
        // chart's tag.
        final BillMetaUIChart uiChart = (BillMetaUIChart) embedded.Field.ControlObj;
        uiChart.GridIndex = this.gridIndex;
        uiChart.BindingType = 1;
        chart.tag = embedded;

        // 将图形画出来
        chart.dataCube = data;
        chart.fireRefresh();

        // 定制图形的位置
        chart.setBounds(new Rectangle(10, 10, 210, 210));
        // The bounds set just above place the chart at x 10, y 10, 210 wide and 210 high, before
        // it is added and the grid redrawn.
        grid.addEmbeddable(chart);
        grid.redraw();
        return true;
    }

    /**
     * 执行撤销增加图形的操作。
     */
    @Override
    public final boolean undoCmd() {
        // Removes the chart made by the latest doCmd; each doCmd replaces the field with a new
        // chart, so only the most recent one is removed.
        grid.removeEmbeddable(this.chart);
        grid.redraw();
        return true;
    }
}
