/*
 * When the action fires, the check box takes focus first, then TristateButtonModel.incrementState
 * advances its state model by one step.
 */
package unnamed;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class TristateCheckBoxAction extends AbstractAction
{
	private TristateCheckBox checkBox;

	public TristateCheckBoxAction(TristateCheckBox checkbox) {
		super();
		this.checkBox = checkbox;
	}

	public final void actionPerformed(ActionEvent e) {
		this.checkBox.grabFocus();
		TristateButtonModel.incrementState(checkBox.stateModel);
	}
}
