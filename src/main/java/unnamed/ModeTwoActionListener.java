/*
 * Switches the designer panel to tool pane 2 when the action fires. Any Throwable is printed and
 * shown in an error box instead of propagating.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeTwoActionListener implements ActionListener {
	private FormDesignerPanel designerPanel;

	ModeTwoActionListener(FormDesignerPanel fdp) {

		this.designerPanel = fdp;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.designerPanel.switchToolPane(2);
		} catch (Throwable en) {
			en.printStackTrace();
			App.showErrorBox(en);
		}

	}
}
