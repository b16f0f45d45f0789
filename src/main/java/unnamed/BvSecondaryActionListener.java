/*
 * Opens the source bill through the designer panel when the action fires. Any Throwable is printed
 * to the console and also shown to the user in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BvSecondaryActionListener implements ActionListener {

	private FormDesignerPanel designerPanel;

	BvSecondaryActionListener(FormDesignerPanel fdp) {

		this.designerPanel = fdp;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.designerPanel.openSourceBill();
		} catch (Throwable en) {
			en.printStackTrace();
			App.showErrorBox(en);
		}

	}
}
