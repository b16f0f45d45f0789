/*
 * On mouse press, not release or click, the check box takes focus and
 * TristateButtonModel.incrementState advances its state model, so each press steps the state once.
 */
package unnamed;

import com.vellelia.myerp.billform.checkbox.TristateCheckBox;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class TristateCheckBoxMouseListener extends MouseAdapter
{
	private TristateCheckBox checkBox;

	public TristateCheckBoxMouseListener(TristateCheckBox checkbox) {
		super();
		this.checkBox = checkbox;
	}

	public final void mousePressed(MouseEvent e) {
		this.checkBox.grabFocus();
		TristateButtonModel.incrementState(this.checkBox.stateModel);
	}
}
