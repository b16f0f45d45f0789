/*
 * Swing action that forwards a cut request to whichever design pane the main pane reports as
 * selected. It does nothing when no pane is selected, and both constructors only store the main
 * pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CutAction extends AbstractAction {
	private BillDesignMainPane pane;

	private CutAction(BillDesignMainPane pane) {
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		IDesignPane designPane = this.pane.getSelectedDesignPane();
		if (designPane != null)
			designPane.cut();
	}

	public CutAction(BillDesignMainPane pane, byte ignored) {
		this(pane);
	}
}
