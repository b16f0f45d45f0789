/*
 * Copies the dialog's position and size into its restore fields on each resize while it is not
 * maximized, so those fields keep its last normal-state bounds.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class BoundsTrackingListener implements ComponentListener {
	private PushPropertyDialog frame;
	
	BoundsTrackingListener(PushPropertyDialog frame) {
		this.frame = frame;
	}
	
	public final void componentHidden(ComponentEvent e) {}
	
	public final void componentMoved(ComponentEvent e) {}
	
	public final void componentResized(ComponentEvent e) {
		PushPropertyDialog dialog = this.frame;
		// This is skipped while maximized, so the full-screen size never overwrites the remembered
		// bounds.
		if(!dialog.maximized){
			dialog.restoreX = dialog.getX();
			dialog.restoreY = dialog.getY();
			dialog.restoreWidth = dialog.getWidth();
			dialog.restoreHeight = dialog.getHeight();
		}
	}
	
	public final void componentShown(ComponentEvent e) {}
}
