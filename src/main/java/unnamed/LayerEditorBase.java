package unnamed;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JComponent;

/**
 * XML text of a designer's description mode, shown in a TextEditorPanel. Subclasses fill in the
 * hooks: writing the design into the text on a refresh, checking the text before it is saved, and
 * work after the text is shown. Every hook does nothing (or accepts) by default.
 */
abstract class LayerEditorBase extends BaseValueItem {
	protected TextEditorPanel editor;

	@Override
	public final Component getComponent() {
		if (this.editor == null) {
			this.editor = new TextEditorPanel(null, null);
			this.editor.editor.getDocument().addDocumentListener(new DocumentChangeListener4(this));
		}
		return this.editor;
	}

	protected final JComponent getDesignPane() {
		return (JComponent) getComponent();
	}

	protected final String getEditorText() {
		getComponent();
		return this.editor.editor.getText();
	}

	protected final void setEditorText(String text) {
		getComponent();
		this.editor.setText(text);
	}

	public final String getXmlText() {
		return getEditorText();
	}

	@Override
	public final String getValue() {
		return getEditorText();
	}

	@Override
	public final void setValue(String value) {
		setEditorText(value);
	}

	/** An edit of the text is passed on to the listeners, which refresh from it later. */
	final void onTextChanged() {
		notifyListeners();
	}

	@Override
	public final boolean isEnabled() {
		return this.editor != null && this.editor.editor.canUndo();
	}

	@Override
	public void reset() {
	}

	@Override
	protected final void refresh2() {
		loadDesign();
		saveDesign();
		loadContent();
	}

	@Override
	protected final boolean canSave(boolean showDialog) throws SQLException {
		return validateInput(showDialog) && validateMenuXml(showDialog) && validateXmlText(showDialog);
	}

	@Override
	protected final void afterLoad() {
		cleanup();
		highlightMenuNode();
	}

	protected void loadDesign() {
	}

	protected void saveDesign() {
	}

	protected void loadContent() {
	}

	protected boolean validateInput(boolean showDialog) {
		return true;
	}

	public boolean validateMenuXml(boolean showDialog) throws SQLException {
		return true;
	}

	protected boolean validateXmlText(boolean showDialog) {
		return true;
	}

	protected void cleanup() {
	}

	protected void highlightMenuNode() {
	}
}
