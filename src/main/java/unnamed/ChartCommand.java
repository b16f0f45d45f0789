/*
 * Adds a chart to a grid as an undoable command. doCmd builds a GridEmbeddedChart over the grid's
 * inner grid, attaches sample data and chart metadata, places it and redraws. undoCmd removes the
 * chart that the latest doCmd stored in the chart field.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Rectangle;

/**
 * 网格图表 Command, 主要是增加图表.
 */
public final class ChartCommand implements IBaseCmd {

	private BillFormGrid2 grid = null;

	private int gridIndex = -1;

	private GridEmbeddedChart chart = null;

	public ChartCommand(BillForm form, BillFormGrid2 g, int gridIdx) {
		super();
		this.grid = g;
		this.gridIndex = gridIdx;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see com.vellelia.myerp.uicontroldesign.base.IBaseCmd#doCmd()
	 */
	@Override
	public final boolean doCmd() {
		// Each doCmd builds a new chart and replaces the reference that undoCmd will remove.
		chart = new GridEmbeddedChart(this.grid.getInnerGrid());
		chart.ensureCreator(1);
		chart.setChartType(1);

		SampleChartData ctx = new SampleChartData();
		BillMetaUIGridEmbeddable em = new BillMetaUIGridEmbeddable();
		BillMetaUIChart uiChart = (BillMetaUIChart) em.Field.ControlObj;
		// The metadata records which grid the chart belongs to, using the gridIdx given to the
		// constructor.
		uiChart.GridIndex = this.gridIndex;
		uiChart.BindingType = 1;	
		
		chart.tag = em;
		chart.dataCube = ctx;
		chart.fireRefresh();

		// The chart is placed at (10, 10) with width and height 210 before it is added to the
		// grid.
		chart.setBounds(new Rectangle(10, 10, 210, 210));
		grid.addEmbeddable(chart);
		grid.redraw();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		grid.removeEmbeddable(chart);
		grid.redraw();
		return true;
	}

}
