/*
 * Confirms the owning panel's selection through OptManagerPanel.confirmSelection when Enter is
 * pressed, the same step ToolbarActionListener runs on an action; other keys are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ToolbarKeyListener implements KeyListener {

	private OptManagerPanel owner;
	
	ToolbarKeyListener(OptManagerPanel owner) {
		this.owner = owner;
	}
	
	@Override
	public final void keyTyped(KeyEvent event) {
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			OptManagerPanel.confirmSelection(this.owner);
		}
	}

	@Override
	public final void keyReleased(KeyEvent event) {
	}

}
