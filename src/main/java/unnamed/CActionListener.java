/*
 * Calls cancel on the applet when an action fires, printing the stack trace of any Throwable
 * instead of letting it escape.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CActionListener implements ActionListener {
	private DesignerConfigApplet panel;
	
	CActionListener(DesignerConfigApplet panel) {
		this.panel = panel;
	}
	public final void actionPerformed(ActionEvent e) {
		try {
			panel.cancel();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
