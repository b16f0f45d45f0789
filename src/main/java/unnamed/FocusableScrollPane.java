/*
 * Scroll pane that keeps a reference to its inner component and registers a focus listener on
 * itself; autoRemove is not used.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOScrollPane;

import javax.swing.JComponent;

public final class FocusableScrollPane extends JYIGOScrollPane {
	public FocusableScrollPane(JComponent innerComp, boolean autoRemove) {
		super(innerComp);
		view = innerComp;
		addFocusListener(new FocusRequestListener2(this));
	}

	JComponent view;
}
