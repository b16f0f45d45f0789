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
	final public void componentHidden(ComponentEvent arg0) {
	}

	@Override
	final public void componentMoved(ComponentEvent arg0) {
	}

	/**
	 * Recomputes the toolbar chevron on resize, but only while App.canPaint() is true. Other
	 * component events are ignored.
	 */
	@Override
	final public void componentResized(ComponentEvent arg0) {
		if (App.canPaint()) {
			toolBar.handleChevron();
		}
	}

	@Override
	final public void componentShown(ComponentEvent arg0) {
	}
}
