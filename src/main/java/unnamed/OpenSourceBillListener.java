package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the bill the view is built on (单据).
 */
final class OpenSourceBillListener implements ActionListener {
	private FormDesignerPanel owner;

	OpenSourceBillListener(FormDesignerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openSourceBill();
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
