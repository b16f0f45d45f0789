/*
 * Calls undoOperation on the owning toolbar's bill each time the bound action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RebuildViewListener implements ActionListener {
	private AuditDesignToolBar owner;
	RebuildViewListener(AuditDesignToolBar owner) {
		this.owner = owner;
	}
    public void actionPerformed(ActionEvent e) {   
    	owner.bill.undoOperation();
    }
}
