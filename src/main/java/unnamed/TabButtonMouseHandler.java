/*
 * Drives the looks and actions of three buttons drawn by an EclipseTabbedPaneUI: the close icon,
 * the scroll icon and the overflow button. The state lives in the UI's style fields: 1 is set when
 * the pointer leaves, 2 while it hovers and 3 on a left press, and each change repaints only that
 * button's bounds. A release acts only if the style is still 3: the close icon minimizes or
 * restores, the scroll icon maximizes or restores, and the overflow button opens its menu.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;
import com.vellelia.myerp.uicontroldesign.docking.ITabbedPaneListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class TabButtonMouseHandler implements MouseListener, MouseMotionListener {

	private EclipseTabbedPaneUI tabbedPaneUI;

	private TabButtonMouseHandler(EclipseTabbedPaneUI ui) {
		this.tabbedPaneUI = ui;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// Other mouse buttons return here, so they never arm an action.
		if (e.getButton() != MouseEvent.BUTTON1) // BUTTON1=1 鼠标左键
			return;

		// Each check returns on a hit, so at most one button is armed per press.
		if (this.tabbedPaneUI.closeIconBounds.contains(x, y)) {
			this.tabbedPaneUI.closeIconStyle = 3;
			EclipseTabbedPaneUI.getSourceTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.closeIconBounds.x, this.tabbedPaneUI.closeIconBounds.y,
					this.tabbedPaneUI.closeIconBounds.width, this.tabbedPaneUI.closeIconBounds.height);
			return;
		}
		if (this.tabbedPaneUI.scrollIconBounds.contains(x, y)) {
			this.tabbedPaneUI.scrollIconStyle = 3;
			EclipseTabbedPaneUI.getTargetTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.scrollIconBounds.x, this.tabbedPaneUI.scrollIconBounds.y,
					this.tabbedPaneUI.scrollIconBounds.width, this.tabbedPaneUI.scrollIconBounds.height);
			return;
		}
		if (this.tabbedPaneUI.overflowButtonBounds.contains(x, y)) {
			// An overflow press toggles the style instead of always arming it: 1 or 3 becomes 2,
			// and 2 becomes 3. Traced: hovering sets 2, a press sets 3 and the release opens the
			// menu. The release leaves the style at 3, so a second press with the pointer still on
			// the button drops it to 2, and that release opens nothing.
			if (this.tabbedPaneUI.overflowButtonStyle != 2)
				this.tabbedPaneUI.overflowButtonStyle = 2;
			else
				this.tabbedPaneUI.overflowButtonStyle = 3;
			EclipseTabbedPaneUI.getWrappedTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.overflowButtonBounds.x, this.tabbedPaneUI.overflowButtonBounds.y,
					this.tabbedPaneUI.overflowButtonBounds.width, this.tabbedPaneUI.overflowButtonBounds.height);
			return;
		}
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		boolean clicked;
		if (this.tabbedPaneUI.overflowButtonBounds.contains(x, y)) {
			// Unlike the other two buttons, the overflow style is not reset on release.
			clicked = this.tabbedPaneUI.overflowButtonStyle == 3;
			if (!clicked) {
				return;
			}
			this.tabbedPaneUI.showOverflowMenu(this.tabbedPaneUI.overflowButtonBounds);
			return;
		}
		if (this.tabbedPaneUI.closeIconBounds.contains(x, y)) {
			clicked = this.tabbedPaneUI.closeIconStyle == 3;
			// The close style goes back to hover before the check, so a release always clears the
			// pressed look even when no action follows.
			this.tabbedPaneUI.closeIconStyle = 2;
			EclipseTabbedPaneUI.getActiveTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.closeIconBounds.x, this.tabbedPaneUI.closeIconBounds.y,
					this.tabbedPaneUI.closeIconBounds.width, this.tabbedPaneUI.closeIconBounds.height);
			if (!clicked) {
				return;
			}
			ITabbedPaneListener listener = this.tabbedPaneUI.getEclipseTabPane().listener;
			if (listener != null) {
				// closeIconPressed chooses restore over minimize; with no listener, the click only
				// repaints.
				if (this.tabbedPaneUI.closeIconPressed)
					listener.min2Restore(this.tabbedPaneUI.getEclipseTabPane());
				else {
					listener.minimize(this.tabbedPaneUI.getEclipseTabPane());
				}
			}
			return;
		}
		if (this.tabbedPaneUI.scrollIconBounds.contains(x, y)) {
			clicked = this.tabbedPaneUI.scrollIconStyle == 3;
			this.tabbedPaneUI.scrollIconStyle = 2;
			EclipseTabbedPaneUI.getCurrentTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.scrollIconBounds.x, this.tabbedPaneUI.scrollIconBounds.y,
					this.tabbedPaneUI.scrollIconBounds.width, this.tabbedPaneUI.scrollIconBounds.height);
			if (!clicked) {
				return;
			}
			ITabbedPaneListener listener = this.tabbedPaneUI.getEclipseTabPane().listener;
			if (listener != null) {
				// scrollPressed likewise chooses max2Restore over maximize.
				if (this.tabbedPaneUI.scrollPressed)
					listener.max2Restore(this.tabbedPaneUI.getEclipseTabPane());
				else
					listener.maximize(this.tabbedPaneUI.getEclipseTabPane());
			}
			return;
		}
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		e.getX();
		e.getY();
		// Leaving the pane resets all three buttons to 1, repainting only those that were not at 1
		// already.
		if (this.tabbedPaneUI.closeIconStyle != 1) {
			this.tabbedPaneUI.closeIconStyle = 1;
			EclipseTabbedPaneUI.getBoundTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.closeIconBounds.x, this.tabbedPaneUI.closeIconBounds.y,
					this.tabbedPaneUI.closeIconBounds.width, this.tabbedPaneUI.closeIconBounds.height);
		}
		if (this.tabbedPaneUI.scrollIconStyle != 1) {
			this.tabbedPaneUI.scrollIconStyle = 1;
			EclipseTabbedPaneUI.getAttachedTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.scrollIconBounds.x, this.tabbedPaneUI.scrollIconBounds.y,
					this.tabbedPaneUI.scrollIconBounds.width, this.tabbedPaneUI.scrollIconBounds.height);
		}
		if (this.tabbedPaneUI.overflowButtonStyle != 1) {
			this.tabbedPaneUI.overflowButtonStyle = 1;
			EclipseTabbedPaneUI.getLinkedTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.overflowButtonBounds.x, this.tabbedPaneUI.overflowButtonBounds.y,
					this.tabbedPaneUI.overflowButtonBounds.width, this.tabbedPaneUI.overflowButtonBounds.height);
		}
	}

	@Override
	public final void mouseDragged(MouseEvent e) {
	}

	@Override
	public final void mouseMoved(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		boolean insideClose = false;
		boolean insideScroll = false;
		boolean insideOverflow = false;
		// These three checks set a hovered button to 2 but leave a button at 3 unchanged, so it
		// keeps its pressed look while the pointer moves over it.
		if (this.tabbedPaneUI.closeIconBounds.contains(x, y)) {
			insideClose = true;
			if ((this.tabbedPaneUI.closeIconStyle != 3) && (this.tabbedPaneUI.closeIconStyle != 2)) {
				this.tabbedPaneUI.closeIconStyle = 2;
				EclipseTabbedPaneUI.getViewTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.closeIconBounds.x, this.tabbedPaneUI.closeIconBounds.y, this.tabbedPaneUI.closeIconBounds.width,
						this.tabbedPaneUI.closeIconBounds.height);
			}
		}
		if (this.tabbedPaneUI.scrollIconBounds.contains(x, y)) {
			insideScroll = true;
			if ((this.tabbedPaneUI.scrollIconStyle != 3) && (this.tabbedPaneUI.scrollIconStyle != 2)) {
				this.tabbedPaneUI.scrollIconStyle = 2;
				EclipseTabbedPaneUI.getContainedTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.scrollIconBounds.x, this.tabbedPaneUI.scrollIconBounds.y, this.tabbedPaneUI.scrollIconBounds.width,
						this.tabbedPaneUI.scrollIconBounds.height);
			}
		}
		if (this.tabbedPaneUI.overflowButtonBounds.contains(x, y)) {
			insideOverflow = true;
			if ((this.tabbedPaneUI.overflowButtonStyle != 3) && (this.tabbedPaneUI.overflowButtonStyle != 2)) {
				this.tabbedPaneUI.overflowButtonStyle = 2;
				EclipseTabbedPaneUI.getBackingTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.overflowButtonBounds.x, this.tabbedPaneUI.overflowButtonBounds.y,
						this.tabbedPaneUI.overflowButtonBounds.width, this.tabbedPaneUI.overflowButtonBounds.height);
			}
		}
		// These three reset to 1 every button the pointer is not over, which also clears an
		// overflow button left at 3 after its menu opened.
		if ((this.tabbedPaneUI.closeIconStyle != 1) && (!insideClose)) {
			this.tabbedPaneUI.closeIconStyle = 1;
			EclipseTabbedPaneUI.getUnderlyingTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.closeIconBounds.x, this.tabbedPaneUI.closeIconBounds.y, this.tabbedPaneUI.closeIconBounds.width,
					this.tabbedPaneUI.closeIconBounds.height);
		}
		if ((this.tabbedPaneUI.scrollIconStyle != 1) && (!insideScroll)) {
			this.tabbedPaneUI.scrollIconStyle = 1;
			EclipseTabbedPaneUI.getDelegateTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.scrollIconBounds.x, this.tabbedPaneUI.scrollIconBounds.y, this.tabbedPaneUI.scrollIconBounds.width,
					this.tabbedPaneUI.scrollIconBounds.height);
		}
		if ((this.tabbedPaneUI.overflowButtonStyle != 1) && (!insideOverflow)) {
			this.tabbedPaneUI.overflowButtonStyle = 1;
			EclipseTabbedPaneUI.getRelatedTabPane(this.tabbedPaneUI).repaint(this.tabbedPaneUI.overflowButtonBounds.x, this.tabbedPaneUI.overflowButtonBounds.y, this.tabbedPaneUI.overflowButtonBounds.width,
					this.tabbedPaneUI.overflowButtonBounds.height);
		}
	}

	/**
	 * The byte argument is ignored, and this is the only public way to build the handler.
	 */
	public TabButtonMouseHandler(EclipseTabbedPaneUI ui, byte unused) {
		this(ui);
	}
}
