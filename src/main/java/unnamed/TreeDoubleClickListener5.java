/*
 * Reacts to a left-button double press on a breakpoint tree node by opening what the breakpoint
 * refers to, chosen by the node's config type. A Java source breakpoint opens its file at the
 * line, expression and SQL breakpoints open their editors through BreakPointPanel, and a
 * field-value breakpoint locates the field and loads a viewer. Any other type does nothing, and
 * the other mouse events are ignored.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeDoubleClickListener5 implements MouseListener {
	private BreakPointPanel owner;

	TreeDoubleClickListener5(final BreakPointPanel host) {
		this.owner = host;
	}

	@Override
	public final void mouseClicked(final MouseEvent e) {
	}

	@Override
	public final void mousePressed(final MouseEvent e) {
		final JTree tree = (JTree) e.getSource();
		final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		// A press outside every row does nothing.
		if (path == null) {
			return;
		}
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Checked on press, so the action fires on the second press rather than on release.
			if (e.getClickCount() == 2) {
				final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
				// Every node in this tree is expected to carry an AbstractConfigItem as its user
				// object.
				final AbstractConfigItem config = (AbstractConfigItem) treeNode.getUserObject();
				if (config instanceof JavaSourceBreakPoint) {
					final JavaSourceBreakPoint javaBreakPoint = (JavaSourceBreakPoint) config;
					final SourceFileInfo sourceFile = ClassIndex.instance.findClass(javaBreakPoint.className);
					try {
						final SourceFileEditorTab sourceEditor = PerspectiveManager.instance.openFormPane(sourceFile, true,
								true);
						sourceEditor.revealLine(javaBreakPoint.lineNumber - 1, true);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				} else if (config instanceof ExpressionCondition) {
					final ExpressionCondition expressionCondition = (ExpressionCondition) config;
					final String expression = expressionCondition.expression;
					try {
						BreakPointPanel.editExpressionBreakPoint(this.owner, expression);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				} else if (config instanceof FieldValueChangeMeta) {
					final FieldValueChangeMeta breakPoint = (FieldValueChangeMeta) config;
					final String metaTableKey = breakPoint.metaTableKey;
					final String fieldKey = breakPoint.fieldKey;
					// The field is located before the viewer document is loaded.
					BreakPointPanel.locateField(this.owner, metaTableKey, fieldKey);
					try {
						DesignerUtil.loadDocumentOrFormat("BreakPointViewer", true, true);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				} else if (config instanceof SqlFormula) {
					final SqlFormula sqlFormula = (SqlFormula) config;
					final String sql = sqlFormula.sql;
					try {
						BreakPointPanel.editSqlBreakPoint(this.owner,sql);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public final void mouseReleased(final MouseEvent e) {
	}

	@Override
	public final void mouseEntered(final MouseEvent e) {
	}

	@Override
	public final void mouseExited(final MouseEvent e) {
	}
}
