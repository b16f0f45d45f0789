/*
 * Calls the owner's filterDicTree on every insert, removal and attribute change to the document,
 * so the dictionary tree is filtered again as the text is edited.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RefreshOnDocumentListener implements DocumentListener {
	private ParticipatorDialog owner;
	
	RefreshOnDocumentListener(ParticipatorDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void removeUpdate(DocumentEvent event) {
		owner.filterDicTree();
	}

	@Override
	public final void insertUpdate(DocumentEvent event) {	
		owner.filterDicTree();
	}

	@Override
	public final void changedUpdate(DocumentEvent event) {	
		owner.filterDicTree();
	}
}
