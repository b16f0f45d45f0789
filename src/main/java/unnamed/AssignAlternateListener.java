/*
 * Makes the connect mouse handler the current mouse handler of the owning toolbar's bill canvas
 * each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AssignAlternateListener implements ActionListener {
	private AuditDesignToolBar owner;
	AssignAlternateListener(AuditDesignToolBar owner) {
		this.owner = owner;
	}
    public void actionPerformed(ActionEvent e) {   
    	owner.bill.canvas.currentMouse = owner.bill.canvas.connectMouseHandler;
    }
}
