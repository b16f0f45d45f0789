/*
 * Filters the resource tree by the search field. The tree is reloaded first, and then, for
 * non-blank text, each collected node whose item text and key both lack the text is detached from
 * its parent.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

final class TreeFilterListener implements ActionListener {

	private ResourceTreePanel panel;

	TreeFilterListener(ResourceTreePanel resourceTreePanel) {
		this.panel = resourceTreePanel;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		String searchText = panel.searchField.getText();

		// Reloading first restores nodes removed by an earlier filter, so blank text leaves the
		// full tree.
		this.panel.reloadTree();
		if (!StringUtil.isBlankOrNull(searchText)) {
			List<DefaultMutableTreeNode> treeItems = this.panel.collectTreeItems();

			for (DefaultMutableTreeNode node : treeItems) {
				NamedItem2 item = (NamedItem2) node.getUserObject();

				// ConfigLocation items are never removed by the filter.
				if (item instanceof ConfigLocation) {
					continue;
				}

				String text = item.getText();
				String nodeText = "";
				if (text != null) {
					nodeText = text.toUpperCase();
				}

				String key = item.getKey();

				String nodeKey = "";
				if (key != null) {
					nodeKey = key.toUpperCase();
				}

				// Matching is a case-insensitive substring test: search "ab" keeps a node with
				// text "Tab1", since "TAB1" contains "AB". A null text or key counts as empty.
				if (!nodeText.contains(searchText.toUpperCase()) && !nodeKey.contains(searchText.toUpperCase())) {
					node.removeFromParent();
				}

			}
		}
	}
}
