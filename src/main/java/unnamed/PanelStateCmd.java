package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.LinkedList;

/**
 * 面板控件布局操作.
 *
 */
public final class PanelStateCmd implements IBaseCmd {

	/** The bill form. */
	private BillForm billForm = null;
	
	/** The panel key. */
	private String panelKey = null;
	
	/** The col index. */
	private int colIndex = -1;

	/** The old colwidths. */
	private double[] oldColwidths = null;
	
	/** The ccs. */
	private LinkedList ccs = null;
	
	/** The significanceidx. */
	private HashMapKeyIgnoreCase significanceidx = null;

	/**
	 * Instantiates a new panel state cmd.
	 *
	 * @param billForm the bill form
	 * @param strKey the str key
	 * @param colIdx the col idx
	 */
	public PanelStateCmd(final BillForm billForm, final String strKey,
			final int colIdx) {
		this.billForm = billForm;
		this.panelKey = strKey;
		this.colIndex = colIdx;
	}

	/**
	 * Do cmd.
	 *
	 * @return true, if successful
	 * @see com.vellelia.myerp.billform.common.IBaseCmd#doCmd()
	 */
	@Override
	public final boolean doCmd() {
		// The panel is looked up by key on every call and must be a BillFormPanel, or the cast
		// fails.
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		IBillFormPanel tpanel = panelContainer.getPanel(this.panelKey);
		BillFormPanel bpanel = (BillFormPanel) tpanel;

		BillFormLitePaneModel tm = bpanel.getModel();
		// Widths, position indices and controls are captured before removeColumn, because undoCmd
		// needs all three. Taken afterwards, they would record the altered layout.
		this.oldColwidths = tm.getColumnWidths();
		this.significanceidx = tm.snapshotColumnsFrom(this.colIndex);
		this.ccs = tm.removeColumnControls(this.colIndex);

		// 移除
		tm.removeColumn(this.colIndex);

		// Model changes show only after rebuild, followed by refresh.
		bpanel.rebuild();
		bpanel.refresh();
		return true;
	}

	/**
	 * Undo cmd.
	 *
	 * @return true, if successful
	 * @see com.vellelia.myerp.billform.common.IBaseCmd#undoCmd()
	 */
	@Override
	public final boolean undoCmd() {
		// Requires a prior doCmd, since the snapshots are null before it.
		PanelContainer panelContainer = this.billForm.getPanelContainer();
		IBillFormPanel tpanel = panelContainer.getPanel(this.panelKey);
		BillFormPanel bpanel = (BillFormPanel) tpanel;
		BillFormLitePaneModel tm = bpanel.getModel();

		// 恢复列宽
		tm.setColumnWidths(this.oldColwidths);
		// 恢复控件
		tm.addControls(this.ccs);
		// 恢复位置索引
		tm.restorePositions(this.significanceidx);

		bpanel.rebuild();
		bpanel.refresh();
		return true;
	}
}
