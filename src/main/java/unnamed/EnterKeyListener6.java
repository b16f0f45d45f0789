package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener6 implements KeyListener {
	private SubOptPanel2 owner;
	/**
	 * 构造函数
	 *
	 * @param optPanel
	 *           SubOptPanel2
	 */
	EnterKeyListener6(SubOptPanel2 optPanel) {
		this.owner = optPanel;
	}

	/**
	 * keyTyped
	 *
	 * @param e
	 *           KeyEvent
	 */
	public final void keyTyped(KeyEvent e) {

	}

	/**
	 * keyPressed
	 *
	 * @param e
	 *           KeyEvent
	 */
	public final void keyPressed(KeyEvent e) {
		// Only Enter triggers the search, and it reacts on key press. Typed and released events
		// are ignored.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.searchNext();
		}
	}

	/**
	 * keyReleased
	 *
	 * @param e
	 *           KeyEvent
	 */
	public final void keyReleased(KeyEvent e) {

	}
}
