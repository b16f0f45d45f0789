/*
 * Button handler that calls the owning BillDesignPanel2's importControl, printing any Throwable,
 * even an Error, and showing it in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener9 implements ActionListener {
	private BillDesignPanel2 owner;

	RefreshActionListener9(BillDesignPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		try {
			this.owner.importControl();
		} catch (Throwable e) {
			e.printStackTrace();
			App.showErrorBox(e);
		}
	}
}
