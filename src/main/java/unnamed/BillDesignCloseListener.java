/*
 * Action listener tied to one BillDesignMainPane at construction; when fired it ignores the event
 * and asks that pane's callback to close the same pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class BillDesignCloseListener implements ActionListener {

	private BillDesignMainPane pane;

	/**
	 * @param p
	 *            关联的BillDesignMainPane
	 */
	public BillDesignCloseListener(BillDesignMainPane p) {

		this.pane = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The callback is fetched from the pane on every event, and the pane is passed back so the
		// callback knows which pane to close.
		BillDesignMainPane.getPaneCallback(this.pane).close(this.pane);
	}

}
