/*
 * Switches the form designer panel to tool pane 1 when an action fires, printing any failure and
 * showing it in an error box instead of passing it on.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionErrorListener implements ActionListener {
	private FormDesignerPanel target;

	ActionErrorListener(FormDesignerPanel fdp) {
		this.target = fdp;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.target.switchToolPane(1);
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}
}
