package unnamed;

import com.vellelia.myerp.billform.diccombo.DicCellEditor;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

public  final class DicCellMouseListener implements MouseListener {
	private DicCellEditor editor = null;
	
	public DicCellMouseListener(DicCellEditor dicCellEditor)
	{
		this.editor = dicCellEditor;
	}
	
	public final void mouseClicked(MouseEvent arg0) {
	}

	public final void mouseEntered(MouseEvent arg0) {
	}

	public final void mouseExited(MouseEvent arg0) {
	}

	public final void mousePressed(MouseEvent arg0) {
	}

	public final void mouseReleased(MouseEvent arg0) {
		// This reacts only to releases with Control held while the editor is rendered. The Control
		// flag is forwarded so the tree can use it for multi-selection.
		if (this.editor.rendered && arg0.isControlDown()) {
			AbstractButton checkbox = this.editor.editorRenderer.getCheckBox();
			if (this.editor.editingPath != null) {
				this.editor.tree.selectNodeMulti(this.editor.editingPath, checkbox.isSelected(), arg0.isControlDown());
			}
			// The path is cleared before finishing, so a later event cannot reuse it.
			this.editor.editingPath = null;
			DicCellEditor.finishEditing(this.editor);
			this.editor.tree.repaint();
		}
	}

}
