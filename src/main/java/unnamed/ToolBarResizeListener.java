/*
 * Asks the bill form toolbar to update its chevron each time the toolbar is resized, but only
 * while App.canPaint allows it. Hidden, moved and shown events are ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.JBillFormToolBar;
import com.vellelia.myerp.core.App;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final public class ToolBarResizeListener implements ComponentListener {
	private JBillFormToolBar toolBar;

	public ToolBarResizeListener(JBillFormToolBar aToolBar) {
		this.toolBar = aToolBar;
	}

	@Override
	final public void componentHidden(ComponentEvent e) {
	}

	@Override
	final public void componentMoved(ComponentEvent e) {
	}

	@Override
	final public void componentResized(ComponentEvent e) {
		if (App.canPaint()) {
			toolBar.handleChevron();
		}
	}

	@Override
	final public void componentShown(ComponentEvent e) {
	}
}
