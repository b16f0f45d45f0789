package unnamed;

import com.vellelia.myerp.billui.BillUIMultiOptDialog;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Cancel closes the dialog. It is disabled while a batch runs. A click on the button while it is disabled does nothing.
 */
public final class CancelButtonMouseListener extends MouseAdapter {
	private BillUIMultiOptDialog dialog;

	public CancelButtonMouseListener(BillUIMultiOptDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (!((Component) e.getSource()).isEnabled()) {
			return;
		}
		this.dialog.dispose();
	}
}
