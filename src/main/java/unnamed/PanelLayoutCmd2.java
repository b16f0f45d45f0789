/*
 * Undoable paste of a panel layout. doCmd takes a DoubleArrayPair from SlotHolder slot 0, applies
 * it to a plain, unsplit bill panel and keeps the previous sizes. undoCmd writes those sizes back
 * and rebuilds the panel.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

/**
 * 面板布局 - paste
 */
public final class PanelLayoutCmd2 implements IBaseCmd{
	private BillForm billForm = null;
	private String panelKey = null;
	
	/**
	 * savedWidths holds the model's row heights and savedHeights its column widths. undoCmd passes
	 * each back to the matching setter.
	 */
	private double[] savedWidths = null;
	private double[] savedHeights = null;
	
	public PanelLayoutCmd2(BillForm billForm, String panelKey) {
		this.billForm = billForm;
		this.panelKey = panelKey;
	}

	public final boolean doCmd() {
		PanelContainer pc = billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		// Only a panel of type 0 that is not split qualifies; a missing panel or any other type
		// returns false.
		if ((panel != null) && (panel.getPanelType() == 0) && (!panel.isSplitted())) {
			BillFormPanel billPanel = (BillFormPanel)panel;
			// An empty slot 0 means there is nothing to paste, and false is returned without
			// changing anything.
			Object data = SlotHolder.INSTANCE.getSlot(0);
			if (data != null) {
				BillFormLitePaneModel model = billPanel.getModel();
				
				// The current sizes are saved before the new layout is applied, so undo can
				// restore them.
				savedWidths = model.getRowHeights();
				savedHeights = model.getColumnWidths();
				
				DoubleArrayPair pair = (DoubleArrayPair)data;
				
				billPanel.setLayoutInfo(pair.xValues, pair.yValues);
				
				// After the layout info changes, the layout must be rebuilt and the panel
				// refreshed before it shows.
				billPanel.rebuildLayout();
				billPanel.refreshPanel();
				return true;
			}
		}
		return false;
	}

	public final boolean undoCmd() {
		PanelContainer pc = this.billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		
		// The cast assumes doCmd succeeded on this same panel key.
		BillFormPanel billPanel = (BillFormPanel)panel;
		BillFormLitePaneModel model = billPanel.getModel();

		model.setRowHeights(savedWidths);
		model.setColumnWidths(savedHeights);
		
		billPanel.rebuildLayout();
		billPanel.refreshPanel();
		return true;
	}
}
