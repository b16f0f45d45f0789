/*
 * Whenever the watched component loses focus, the login pane is given its current server and
 * service values through onServerChanged; focus gain is ignored.
 */
package unnamed;

import com.vellelia.myerp.designer.DesignerLoginPane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class ServerFieldFocusListener implements FocusListener {
	private DesignerLoginPane pane;

	public ServerFieldFocusListener(DesignerLoginPane pane) {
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
