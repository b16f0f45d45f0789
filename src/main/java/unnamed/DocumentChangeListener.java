/*
 * Re-runs SettingsDialog.filterTree on the dialog given at construction whenever the observed
 * document changes, so the tree is refiltered after each insertion, removal or attribute change.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 文档监听
 */
final class DocumentChangeListener implements DocumentListener {
	/**
	 * Set once in the constructor and passed to filterTree on every event.
	 */
	private SettingsDialog lSettingsDialog = null;

	DocumentChangeListener(SettingsDialog dialog) {
		this.lSettingsDialog = dialog;
	}

	@Override
	public final void removeUpdate(DocumentEvent event) {
		SettingsDialog.filterTree(lSettingsDialog);
	}

	@Override
	public final void insertUpdate(DocumentEvent event) {
		SettingsDialog.filterTree(lSettingsDialog);
	}

	@Override
	public final void changedUpdate(DocumentEvent event) {
		SettingsDialog.filterTree(lSettingsDialog);
	}
}
