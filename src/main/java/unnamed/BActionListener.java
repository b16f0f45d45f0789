/*
 * Calls save on the applet when an action fires, printing the stack trace of any Throwable instead
 * of letting it escape.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BActionListener implements ActionListener 
{

	private DesignerConfigApplet panel;
	
	BActionListener(DesignerConfigApplet panel) {
		this.panel = panel;
	}
	public final void actionPerformed(ActionEvent e) {
		try {
			panel.save();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
