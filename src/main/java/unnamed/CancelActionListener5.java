/*
 * Button handler that asks the owning BillDesignPanel2 to show its grid properties, printing any
 * Throwable and showing it in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener5 implements ActionListener {
	private BillDesignPanel2 owner;

	CancelActionListener5(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.owner.showGridProperties();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}
}
