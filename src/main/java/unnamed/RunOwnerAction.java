/*
 * Swing action that runs search on the push design pane's search pane and reports any error
 * through a stack trace and an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RunOwnerAction extends AbstractAction {

	private PushDesignPane pane;

	private RunOwnerAction(PushDesignPane pane) {
		super();
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.pane.searchPane.search();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}

	/**
	 * The byte parameter is unused; it only delegates to the private constructor.
	 */
	RunOwnerAction(PushDesignPane pane, byte marker) {
		this(pane);
	}
}
