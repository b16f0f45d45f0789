/*
 * Item listener that writes a dictionary cell editor's checkbox state into its tree when the box
 * is toggled.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicCellEditor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

public final class DicCellCheckBoxListener implements ItemListener {
	private DicCellEditor editor = null;
	
	public DicCellCheckBoxListener(DicCellEditor dicCellEditor)
	{
		this.editor = dicCellEditor;
	}
	public final void itemStateChanged(ItemEvent e) {
		// Toggles are ignored until the editor has been rendered. The path's multi-selection is
		// updated first, then editing stops and the tree repaints.
		if (this.editor.rendered) {
			AbstractButton checkBox = this.editor.editorRenderer.getCheckBox();
			if (this.editor.editingPath != null) {
				this.editor.tree.selectNodeMulti(this.editor.editingPath, checkBox.isSelected());
			}
			DicCellEditor.stopEditing(this.editor);
			this.editor.tree.repaint();
		}
	}
}
