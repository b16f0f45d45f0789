package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the bill's own query form, "Cond_" plus its key (单据查询界面).
 */
final class OpenBillCondTableListener implements ActionListener {
	private FormDesignerPanel owner;

	OpenBillCondTableListener(FormDesignerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.owner.openTableByKey("Cond_" + this.owner.currentTable.Key);
		} catch (Throwable t) {
			t.printStackTrace();
			App.showErrorBox(t);
		}
	}
}
