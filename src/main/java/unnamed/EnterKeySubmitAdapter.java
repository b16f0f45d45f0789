/*
 * When Enter is pressed in the toolbar's search field, asks the host canvas to find a node
 * matching the field's current text; other keys are ignored.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeySubmitAdapter extends KeyAdapter {
	private BillFormToolBar2 owner;

	EnterKeySubmitAdapter(BillFormToolBar2 toolBar) {
		this.owner = toolBar;
	}

	public final void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
			this.owner.host.canvas.findNode(this.owner.searchField.getText());
	}
}
