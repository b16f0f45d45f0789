package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter in the search field runs the same forward search as the search button.
 */
final class EnterKeyListener14 extends KeyAdapter {
	private OptManagerPanel2 panel;

	EnterKeyListener14(OptManagerPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			OptManagerPanel2.findNext(this.panel);
		}
	}
}
