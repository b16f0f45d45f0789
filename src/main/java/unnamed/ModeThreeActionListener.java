/*
 * Switches the designer panel to tool pane 3 when the action fires. Any Throwable is printed and
 * shown in an error box instead of propagating.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeThreeActionListener implements ActionListener {
	private FormDesignerPanel designerPanel;

	ModeThreeActionListener(FormDesignerPanel fdp) {

		this.designerPanel = fdp;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		try {
			this.designerPanel.switchToolPane(3);
		} catch (Throwable en) {
			en.printStackTrace();
			App.showErrorBox(en);
		}

	}
}
