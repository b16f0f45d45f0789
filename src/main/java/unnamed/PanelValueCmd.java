package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

/**
 * An undoable command that sets one indexed property of a form panel.
 */
public final class PanelValueCmd implements IBaseCmd {
	private BillForm form = null;
	private String panelName = null;
	private int index = 0;
	private Object newValue = null;
	private Object oldValue = null;

	public PanelValueCmd(BillForm form, IBillFormPanel panel, int index, Object value) {
		// The panel is kept by name and looked up again on every do and undo.
		this(form, panel.getPanelName(), index, value);
	}

	private PanelValueCmd(BillForm form, String panelName, int index, Object value) {
		this.form = form;
		this.panelName = panelName;
		this.index = index;
		this.newValue = value;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer pc = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) pc.getPanel(this.panelName);
		BillFormPanelAccessor acc = new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), panel);
		// The old value is captured at do time, so a redo after undo captures it again.
		this.oldValue = acc.getByIndex(this.index);
		acc.setByIndex(this.index, this.newValue);
		panel.refreshLayout();
		panel.repaintPanel();
		return true;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer pc = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) pc.getPanel(this.panelName);
		BillFormPanelAccessor acc = new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), panel);
		acc.setByIndex(this.index, this.oldValue);
		panel.refreshLayout();
		panel.repaintPanel();
		return true;
	}
}
