/*
 * Source-editor value item that shows a placeholder label while a SourceLoaderThread, started by
 * the constructor, runs. Value access and undo-based enablement both go through sourceEditor.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.editor.NbSourceEditor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LoadingEditorPanel extends BaseValueItem {
	SourceFileEditorTab editorTab;
	NbSourceEditor sourceEditor;
	SourceFileInfo sourceInfo;
	JPanel panel;

	public LoadingEditorPanel(SourceFileEditorTab editorTab) {
		this.editorTab = editorTab;
		this.sourceInfo = editorTab.getTarget();
		(new SourceLoaderThread(this)).start();
	}

	@Override
	public final Component getComponent() {
		// The panel is built once and reused. The component-count check is always true on the
		// fresh panel, so the label is added exactly once.
		if (this.panel == null) {
			this.panel = new JPanel();
			BorderLayout layout = new BorderLayout();
			this.panel.setLayout(layout);
			if (this.panel.getComponentCount() == 0) {
				JLabel label;
				(label = new JLabel("请稍候...")).setHorizontalAlignment(SwingConstants.CENTER);
				this.panel.add(label, "Center");
			}
		}

		return this.panel;
	}

	@Override
	public final boolean isEnabled() {
		// Reports enabled only when an editor exists and has something to undo.
		return this.sourceEditor != null ? this.sourceEditor.canUndo() : false;
	}

	@Override
	protected final void refresh2() {
	}

	@Override
	protected final boolean canSave(boolean force) {
		return true;
	}

	@Override
	protected final void afterLoad() {
	}

	@Override
	public final String getValue() {
		// Needs sourceEditor to have been assigned; the constructor leaves it null.
		return this.sourceEditor.getText();
	}

	@Override
	public final void setValue(String value) {
		this.sourceEditor.setText(value);
	}

	@Override
	public final void reset() {
	}
}
