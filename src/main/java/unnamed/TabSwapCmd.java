/*
 * Undoable swap of two tabs in a bill form's tab panel, found by panel key. doCmd swaps fromIndex
 * with toIndex and selects toIndex; undoCmd swaps them back and selects fromIndex.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * 调整TAB顺序
 */
public final class TabSwapCmd implements IBaseCmd
{
	private BillForm billForm = null;

	private String panelKey = null;

	private int fromIndex = -1;
	private int toIndex = -1;

	public TabSwapCmd(BillForm billForm, String panelKey, int fromIndex, int toIndex)
	{
		this.billForm = billForm;
		this.panelKey = panelKey;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	public boolean doCmd()
	{
		PanelContainer pc = billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		// A missing panel returns false; any other panel type fails the cast below.
		if (panel != null)
		{
			BillFormTabPanel tabPanel = (BillFormTabPanel) panel;
			tabPanel.swapPanel(fromIndex, toIndex);
			// Example: with from 1 and to 3, doCmd swaps 1 and 3 and selects tab 3, and undoCmd
			// swaps 3 and 1 and selects tab 1.
			tabPanel.updateSelectedIndex(toIndex);
			return true;
		}
		return false;
	}

	public boolean undoCmd()
	{
		PanelContainer pc = billForm.getPanelContainer();
		IBillFormPanel panel = pc.getPanel(this.panelKey);
		if (panel != null)
		{
			BillFormTabPanel tabPanel = (BillFormTabPanel) panel;
			tabPanel.swapPanel(toIndex, fromIndex);
			tabPanel.updateSelectedIndex(fromIndex);
			return true;
		}
		return false;
	}
}
