/*
 * Swing action that calls cut on the form designer panel, printing any error and showing it in an
 * error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CutAction3 extends AbstractAction {

	private FormDesignerPanel panel;

	CutAction3(FormDesignerPanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.panel.cut();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}

	/**
	 * The byte parameter is unused; it only delegates to the one-argument constructor.
	 */
	CutAction3(FormDesignerPanel panel, byte marker) {
		this(panel);
	}
}
