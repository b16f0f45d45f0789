/*
 * Undoable command that swaps two tabs of a tab panel, found by key in a bill form's panel
 * container. doCmd swaps fromIndex with toIndex and selects toIndex. undoCmd swaps them back and
 * selects fromIndex.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

/**
 * 定义单据面板顺序调整的命令类，该命令在执行时需要从上层对象中获得对应的单据面板
 */
public final class SwapPanelCmd implements IBaseCmd
{

	private BillForm form = null;

	// 单据面板的Key
	private String panelKey = null;

	private int fromIndex = -1;

	private int toIndex = -1;

	public SwapPanelCmd(BillForm form, String panelKey, int fromIndex, int toIndex)
	{
		this.form = form;
		this.panelKey = panelKey;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
	}

	@Override
	public final boolean doCmd()
	{
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel tmpPanel = container.getPanel(this.panelKey);
		// The panel is looked up again on every call rather than held, so the command acts on
		// whatever panel has this key at that moment. A false result means no such panel was found
		// and nothing changed.
		if (tmpPanel != null)
		{
			BillFormTabPanel tabPanel = (BillFormTabPanel) tmpPanel;
			tabPanel.swapPanel(this.fromIndex, this.toIndex);
			tabPanel.updateSelectedIndex(this.toIndex);
			return true;
		}

		return false;
	}

	@Override
	public final boolean undoCmd()
	{
		PanelContainer container = this.form.getPanelContainer();
		IBillFormPanel tmpPanel = container.getPanel(this.panelKey);
		if (tmpPanel != null)
		{
			BillFormTabPanel tabPanel = (BillFormTabPanel) tmpPanel;
			tabPanel.swapPanel(this.toIndex, this.fromIndex);
			tabPanel.updateSelectedIndex(this.fromIndex);
			return true;
		}

		return false;
	}
}
