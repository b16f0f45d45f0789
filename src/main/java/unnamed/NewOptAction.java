package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * On any action, calls doNew on the bound BillDesignMainPane.
 */
public final class NewOptAction implements ActionListener {

	private BillDesignMainPane pane;

	/**
	 * @param p
	 *            关联的BillDesignMainPane
	 */
	public NewOptAction(BillDesignMainPane p) {

		this.pane = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		this.pane.doNew();
	}
}
