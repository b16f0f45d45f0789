/*
 * Action that resets the status of the design pane currently selected in the main pane, and does
 * nothing when no pane is selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class DesignResetAction extends AbstractAction {

	private BillDesignMainPane mainPane;

	private DesignResetAction(BillDesignMainPane pane) {
		this.mainPane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		IDesignPane designPane = this.mainPane.getSelectedDesignPane();
		if (designPane != null) {
			designPane.resetStatus();
		}
	}

	/**
	 * Public entry point that only delegates to the private constructor.
	 */
	public DesignResetAction(BillDesignMainPane pane, byte marker) {
		this(pane);
	}
}
