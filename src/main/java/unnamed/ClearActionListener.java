package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearActionListener implements ActionListener {
	private BillDesignPanel2 owner;

	ClearActionListener(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	/**
	 * Runs the owner's moveGridColumnBackward. Any Throwable, even an Error, is printed and shown in an error
	 * box instead of propagating.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.owner.moveGridColumnBackward();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}
}
