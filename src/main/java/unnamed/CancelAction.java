/*
 * Closes the given dialog by disposing it when the action fires, with no other effect.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelAction implements ActionListener {

	private JCentererDialog dialog;

    CancelAction(JCentererDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		dialog.dispose();
	}

	
}
