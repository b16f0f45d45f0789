/*
 * Swing action that forwards each action to the given JBillFormGrid's copy method.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.JBillFormGrid;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 拷贝功能的实现
 */
final class GridCopyAction extends AbstractAction {
	
	private JBillFormGrid grid = null;

	/**
	 * 构造函数
	 * 
	 * @param scroll
	 *            滚动的表格
	 * @param grid
	 *            表格
	 */
	public GridCopyAction(ScrollingBillFormGrid scroll, JBillFormGrid grid) {
		this.grid = grid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// The copy runs on every event, whatever its source or command.
		this.grid.copy();
	}
}
