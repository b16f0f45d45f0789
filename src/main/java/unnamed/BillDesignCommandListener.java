/*
 * Action listener bound to one BillDesignMainPane at construction that opens that pane's settings
 * dialog each time it fires, ignoring the event details.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class BillDesignCommandListener implements ActionListener {

	private BillDesignMainPane pane;

	/**
	 * @param p
	 *            关联的BillDesignMainPane
	 */
	public BillDesignCommandListener(BillDesignMainPane p) {

		this.pane = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		BillDesignMainPane.showSettingsDialog(this.pane);
	}
}
