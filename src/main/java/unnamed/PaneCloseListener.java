/*
 * On any action event, reports through the pane's support object that the login pane was closed,
 * passing -1 as the second argument.
 */
package unnamed;

import com.vellelia.myerp.designer.DesignerLoginPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class PaneCloseListener implements ActionListener {
	private DesignerLoginPane pane;

	public PaneCloseListener(DesignerLoginPane pane) {
		this.pane = pane;
	}

	public final void actionPerformed(ActionEvent event) {
		this.pane.paneSupport.firePaneClosed(this.pane, -1);
	}
}
