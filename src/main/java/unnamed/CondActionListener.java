/*
 * Opens the table whose key is "Cond_" followed by the designer's current table key, so key ORDER
 * gives Cond_ORDER. Failures are printed and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CondActionListener implements ActionListener {
	private FormDesignerPanel designerPanel;

	CondActionListener(FormDesignerPanel fdp) {
		this.designerPanel = fdp;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String relationKey;
		// currentTable must be set. A null here throws before the try, so it is not reported
		// through the error box.
		relationKey = "Cond_" + this.designerPanel.currentTable.Key;
		try {
			this.designerPanel.openTableByKey(relationKey);
		} catch (Throwable en) {
			en.printStackTrace();
			App.showErrorBox(en);
		}
	}
}
