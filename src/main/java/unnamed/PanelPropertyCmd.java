/*
 * Undoable command that sets a panel's dirty2 flag and caption. The panel is looked up by name in
 * the form's panel container on every call. doCmd saves the current values before overwriting
 * them, and undoCmd writes the saved values back, so undo restores the correct state only after
 * doCmd has run.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

public final class PanelPropertyCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd
{
	private BillForm form = null;
	private String panelName = null;
	private boolean flag = false;
	private String text = "";

	private boolean oldFlag = false;
	private String oldText = "";
	
	public PanelPropertyCmd(BillForm form, IBillFormPanel panel, boolean newFlag, String newText, 
			String oldtext)
	{
		this.form = form;
		// Only the panel name is kept, and the panel is fetched again on each call, which requires
		// it to be a BillFormPanel.
		this.panelName = panel.getPanelName();
		this.flag = newFlag;
		this.text = newText;
	}
	
	@Override
	public final boolean doCmd()
	{
		PanelContainer panelContainer = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer.getPanel(this.panelName);
		// The old values are captured from the panel at execution time rather than taken from the
		// constructor arguments.
		this.oldFlag = panel.dirty2;
		this.oldText = panel.caption;
		panel.dirty2 = this.flag;
		panel.caption = this.text;
		return true;
	}

	@Override
	public final boolean undoCmd()
	{
		PanelContainer panelContainer = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer.getPanel(this.panelName);
		panel.dirty2 = this.oldFlag;
		panel.caption = this.oldText;
		return true;
	}
}
