/*
 * On losing focus, reads the server and service currently entered in the login pane and reports
 * them to the pane's server-changed handler; gaining focus does nothing.
 */
package unnamed;

import com.vellelia.myerp.designer.DesignerLoginPane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class LoginPaneFocusListener implements FocusListener {
	private DesignerLoginPane pane;

	public LoginPaneFocusListener(DesignerLoginPane pane) {
		this.pane = pane;
	}

	public final void focusGained(FocusEvent event) {
	}

	public final void focusLost(FocusEvent event) {
		String server = this.pane.getServer();
		String service = this.pane.getService();
		this.pane.onServerChanged(server, service);
	}
}
