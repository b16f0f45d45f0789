package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A double left click on a breakpoint opens it: a field breakpoint locates its field in the
 * table designer, an sql or expression breakpoint opens its edit dialog.
 */
final class BreakPointTreeMouseListener extends MouseAdapter {
	private BreakPointPanel panel;

	BreakPointTreeMouseListener(BreakPointPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2) {
			return;
		}
		TreePath path = this.panel.tree.getPathForLocation(e.getX(), e.getY());
		if (path == null) {
			return;
		}
		Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (item instanceof FieldValueChangeMeta) {
			FieldValueChangeMeta field = (FieldValueChangeMeta) item;
			BreakPointPanel.locateField(this.panel, field.metaTableKey, field.fieldKey);
		} else if (item instanceof SqlFormula) {
			BreakPointPanel.editSqlBreakPoint(this.panel, ((SqlFormula) item).sql);
		} else if (item instanceof AbstractConfigItem) {
			// Expression breakpoints describe themselves as "Exp:" followed by the expression.
			String kind = ((AbstractConfigItem) item).getKind();
			if (kind != null && kind.startsWith("Exp:")) {
				BreakPointPanel.editExpressionBreakPoint(this.panel, kind.substring(4));
			}
		}
	}
}
