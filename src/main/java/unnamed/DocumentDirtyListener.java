/*
 * Sets the panel's searchFromStart flag to true on every insertion, removal or attribute change in
 * the watched document, so any edit of the search text resets it.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentDirtyListener implements DocumentListener {

	private ResourceTreePanel panel;

	DocumentDirtyListener(ResourceTreePanel resourceTreePanel) {
		this.panel = resourceTreePanel;
	}

	@Override
	public final void removeUpdate(DocumentEvent DocumentEvent) {
		panel.searchFromStart = true;
	}

	@Override
	public final void insertUpdate(DocumentEvent DocumentEvent) {
		panel.searchFromStart = true;
	}

	@Override
	public final void changedUpdate(DocumentEvent DocumentEvent) {
		panel.searchFromStart = true;
	}
}
