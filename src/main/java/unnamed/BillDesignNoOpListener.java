/*
 * Action listener that keeps a BillDesignMainPane reference but does nothing when fired, so
 * attaching it leaves an action without effect.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class BillDesignNoOpListener implements ActionListener {

	private BillDesignMainPane pane;

	/**
	 * @param p
	 *            关联的BillDesignMainPane
	 */
	public BillDesignNoOpListener(BillDesignMainPane p) {

		this.pane = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

	}
}
