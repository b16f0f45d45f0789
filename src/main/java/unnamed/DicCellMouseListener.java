/*
 * Mouse listener for a dictionary cell editor that reacts only to a release with Ctrl held. The
 * other four mouse callbacks do nothing.
 */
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
	
	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
		// Without Ctrl, or before the editor is rendered, the release is ignored.
		if (this.editor.rendered && e.isControlDown()) {
			AbstractButton checkbox = this.editor.editorRenderer.getCheckBox();
			if (this.editor.editingPath != null) {
				this.editor.tree.selectNodeMulti(this.editor.editingPath, checkbox.isSelected(), e.isControlDown());
			}
			// editingPath is cleared before finishEditing runs, so the next edit starts without a
			// path.
			this.editor.editingPath = null;
			DicCellEditor.finishEditing(this.editor);
			this.editor.tree.repaint();
		}
	}

}
