package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.ITabbedPaneListener;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse handling of one tab: a left press selects the tab, and the close button shows hover (1)
 * and pressed (2) states and closes the tab through the pane's listener when released over it.
 */
final class TabMouseHandler2 extends MouseAdapter {
	final EclipseTabPanel tab;

	TabMouseHandler2(EclipseTabPanel tab) {
		this.tab = tab;
	}

	private boolean overCloseButton(MouseEvent e) {
		return this.tab.ui.showAllCloseButtons && (this.tab.ui.customLookApplied || this.tab.closeButtonVisible)
				&& this.tab.closeButtonBounds.contains(e.getX(), e.getY());
	}

	private void setCloseButtonState(int state) {
		if (this.tab.closeButtonState != state) {
			this.tab.closeButtonState = state;
			this.tab.repaint(this.tab.closeButtonBounds);
		}
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		if (overCloseButton(e)) {
			setCloseButtonState(2);
			return;
		}
		int index = this.tab.ui.indexOfTab(this.tab);
		this.tab.ui.selectTabAndNotify(index, true);
		EclipseTabbedPane tabbedPane = this.tab.ui.getEclipseTabPane();
		if (tabbedPane.listener != null) {
			tabbedPane.listener.selectTab(tabbedPane, index);
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1 || this.tab.closeButtonState != 2) {
			return;
		}
		if (!overCloseButton(e)) {
			setCloseButtonState(0);
			return;
		}
		setCloseButtonState(1);
		// The index is looked up when the close runs, after this event has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				EclipseTabbedPane tabbedPane = TabMouseHandler2.this.tab.ui.getEclipseTabPane();
				ITabbedPaneListener listener = tabbedPane.listener;
				if (listener != null) {
					listener.closeTab(tabbedPane, TabMouseHandler2.this.tab.ui.indexOfTab(TabMouseHandler2.this.tab));
				}
			}
		});
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		setCloseButtonState(overCloseButton(e) ? 1 : 0);
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		setCloseButtonState(0);
	}
}
