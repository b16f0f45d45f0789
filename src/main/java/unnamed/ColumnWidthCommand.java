/*
 * Undoable command that changes the width of one column in a panel of a BillForm. doCmd records
 * the current width before applying the new one and undoCmd restores that recorded width, so undo
 * gives the earlier width only after doCmd has run.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

/**
 * 调整列的宽度
 * 
 */
public final class ColumnWidthCommand implements IBaseCmd {
	private BillForm billForm = null;
	private String panelKey = null;
	private int columnIndex = -1;
	private double newWidth = 0.0;
	/**
	 * Stays 0.0 until doCmd runs; undoCmd before that would set the column width to 0.
	 */
	private double oldWidth = 0.0;
	
	/**
	 * 
	 * 调整列的宽度，构造函数
	 * 
	 * @param billForm
	 * @param key
	 * @param colIndex
	 * @param newWidth
	 */
	public ColumnWidthCommand(final BillForm billForm , final String key, final int colIndex, final double newWidth) {
		this.billForm = billForm;
		this.panelKey = key;
		this.columnIndex = colIndex;
		this.newWidth = newWidth;
	}

	
	/**
	 * 执行调整列的宽度，设置新的宽度
	 */
	@Override
	public final boolean doCmd() {
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		// The panel is looked up by key on each call rather than held by the command.
		IBillFormPanel panel = panelContainer.getPanel(this.panelKey);
		this.oldWidth = panel.getColumnWidth(this.columnIndex);
		panel.setColumnWidth(columnIndex, newWidth);
		return true;
	}

	/**
	 * 撤销在调整列的宽度之前的操作，恢复原来的宽度
	 */
	@Override
	public final boolean undoCmd() {
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		IBillFormPanel panel = panelContainer.getPanel(this.panelKey);
		panel.setColumnWidth(columnIndex, this.oldWidth);
		return true;
	}

}
