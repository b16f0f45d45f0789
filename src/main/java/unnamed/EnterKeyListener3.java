/*
 * Runs the panel's tree search with the search field's text when Enter is pressed; other keys and
 * empty text do nothing.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyListener3 extends KeyAdapter {

	private ResourceTreePanel panel;

	EnterKeyListener3(ResourceTreePanel resourceTreePanel) {
		this.panel = resourceTreePanel;
	}

	@Override
	public final void keyPressed(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			String searchText = panel.searchField.getText();
			if (!searchText.isEmpty()) {
				panel.searchTree(searchText);
			}
		}
	}
}
