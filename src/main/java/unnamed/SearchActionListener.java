/*
 * Runs the panel's tree search with the search field's text when an action fires; empty text is
 * ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener {

	private ResourceTreePanel panel;

	SearchActionListener(ResourceTreePanel resourceTreePanel) {
		this.panel = resourceTreePanel;
	}

	@Override
	public final void actionPerformed(ActionEvent ActionEvent) {
		String searchText = this.panel.searchField.getText();
		if (!searchText.isEmpty()) {
			this.panel.searchTree(searchText);
		}
	}
}
