/*
 * Runnable wrapper that makes the grid's scroll listener fire a resize each time it runs.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.JBillFormGrid;

/** 
 * @注释 网格重新调整尺寸任务类
 */
public final class GridResizeTask implements java.lang.Runnable {
	private JBillFormGrid grid;

	/** 构造器 */
	public GridResizeTask(JBillFormGrid grid) {
		this.grid = grid;
	}

	@Override
	public final void run() {
		this.grid.scrollListener.fireResize();
	}
}
