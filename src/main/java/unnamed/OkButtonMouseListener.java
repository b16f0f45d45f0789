package unnamed;

import com.vellelia.myerp.billui.BillUIMultiOptDialog;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * OK runs the chosen operation on every selected bill, after the user confirms. A click on the button while it is disabled does nothing.
 */
public final class OkButtonMouseListener extends MouseAdapter {
	private BillUIMultiOptDialog dialog;

	public OkButtonMouseListener(BillUIMultiOptDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (!((Component) e.getSource()).isEnabled()) {
			return;
		}
		this.dialog.executeBatch();
	}
}
