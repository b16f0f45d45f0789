/*
 * Undoable command that removes the tab page at a given index from the tab panel stored under
 * tabKey. It keeps the removed panel so that undoCmd can put it back at the same index under its
 * old title. undoCmd therefore needs a successful doCmd first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;

/**
 * 实现删除单据界面的单据页签命令类
 *
 */
public final class RemoveTabCmd implements IBaseCmd {

	private BillForm billForm = null;
	private String tabKey = null;
	private int index = -1;
	/**
	 * Holds the removed panel between doCmd and undoCmd; null until doCmd finds the tab panel.
	 */
	private IBillFormPanel panel = null;

	/**
	 * 构造实现单据界面的单据页签命令类实例对象
	 *
	 * @param billForm
	 * @param tabKey
	 * @param index
	 */
	public RemoveTabCmd(BillForm billForm, String tabKey, int index) {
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
			this.panel = tabPanel.getPanelAt(this.index);
			// Only the tab panel drops it; the panel container is not touched.
			tabPanel.removePanel(this.panel);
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
			tabPanel.addTabItem(this.panel.getTitle(), this.panel, this.index, true);
			return true;
		}
		return false;
	}
}
