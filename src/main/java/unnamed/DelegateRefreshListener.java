/*
 * Opens the owning toolbar's expression dialog through its showDialog method each time the bound
 * action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DelegateRefreshListener implements ActionListener {
	private AuditDesignToolBar owner;
	DelegateRefreshListener(AuditDesignToolBar owner) {
		this.owner = owner;
	}
    public void actionPerformed(ActionEvent e) {   
    	owner.expressionDialog.showDialog();
    }
}
