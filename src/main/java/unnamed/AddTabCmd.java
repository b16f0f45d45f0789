/*
 * Undoable command that inserts a new, empty tab page into the tab panel stored under tabKey in
 * the bill form's panel container. doCmd creates the panel, wraps it in a ScrollableBillFormPanel,
 * asks for it to go just after the given index and remembers the position the tab panel reports.
 * undoCmd reads back that stored position, so it needs a successful doCmd first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

/**
 * 实现单据界面添加新单据页签的命令类
 *
 */
public final class AddTabCmd implements IBaseCmd {

	private BillForm billForm = null;
	private String tabKey = null;
	/**
	 * Position of the tab the new one follows; the insert goes at index + 1, so -1 puts the new
	 * tab first.
	 */
	private int index = -1;
	/**
	 * Stays -1 until doCmd records where addTabItem actually placed the tab.
	 */
	private int addedIndex = -1;

	/**
	 * 构造实现为单据界面添加单据页签的类实例对象
	 *
	 * @param billForm
	 * @param tabKey
	 * @param index
	 */
	public AddTabCmd(BillForm billForm, String tabKey, int index) {
		this.billForm = billForm;
		this.tabKey = tabKey;
		this.index = index;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer parent = this.billForm.getPanelContainer();
		IBillFormPanel panel = parent.getPanel(this.tabKey);
		if (panel != null) {
			BillFormTabPanel tabPanel = (BillFormTabPanel) panel;
			String newTabName = this.billForm.getNewTabName();
			BillFormPanel newPanel = parent.createPanel(newTabName);
			newPanel.resetLayoutInfo();
			ScrollableBillFormPanel split = new ScrollableBillFormPanel(newPanel);
			newPanel.setTitle(newTabName);
			// The returned position, not index + 1, is kept because undo must find exactly this
			// tab again.
			this.addedIndex = tabPanel.addTabItem(newTabName, split, this.index + 1, true);
			newPanel.setRelationMetaObject(BillDesignMetaHelper.createTab(newTabName));
			return true;
		}
		return false;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer parent = this.billForm.getPanelContainer();
		IBillFormPanel panel = parent.getPanel(this.tabKey);
		if (panel != null) {
			BillFormTabPanel tabPanel = (BillFormTabPanel) panel;
			IBillFormPanel billFormPanel = tabPanel.getPanelAt(this.addedIndex);
			// The panel is taken out of the container as well as out of the tab panel.
			parent.removePanel(billFormPanel);
			tabPanel.removePanel(billFormPanel);
		}
		// Reports success even when no tab panel exists under tabKey.
		return true;
	}
}
