/*
 * Handles clicks on the check box drawn at the left of each row of a multi-select tree.
 * isCellEditable lets an edit start only when a mouse press lands inside the check box's width.
 * getTreeCellEditorComponent then reuses the shared renderer as the editor and records the row's
 * path. It also attaches one item listener to that renderer's check box. No value is returned on
 * commit, so any change reaches the tree only through that listener.
 */
package unnamed;

import com.vellelia.myerp.billui.common.MultiSelectTree;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public final class CheckBoxTreeCellEditor extends AbstractCellEditor
  implements TreeCellEditor
{
  /**
   * The tree whose paths and single-select mode decide editability; this one is used for path
   * lookups, not the JTree passed into getTreeCellEditorComponent.
   */
  MultiSelectTree tree = null;
  /**
   * Path of the row last handed out for editing, set in getTreeCellEditorComponent.
   */
  TreePath path = null;

  /**
   * The component last returned as the editor, produced by the shared renderer.
   */
  MultiSelectTreeCellRenderer editor = null;
  private MultiSelectTreeCellRenderer renderer = null;
  private ItemListener itemListener = null;

  /**
   * False only while getTreeCellEditorComponent is configuring the renderer; it is set back to
   * true before the listener is attached.
   */
  boolean ready = true;

  public CheckBoxTreeCellEditor(MultiSelectTree tree, MultiSelectTreeCellRenderer renderer)
  {
    this.tree = tree;
    this.renderer = renderer;
  }

  public final boolean isCellEditable(EventObject event)
  {
    // Single-select trees have no check boxes to toggle, so no edit ever starts.
    if (this.tree.isSingleSelect()) {
      return false;
    }
    boolean ret = false;
    if ((event instanceof MouseEvent)) {
      MouseEvent me = (MouseEvent)event;
      TreePath path = this.tree.getPathForLocation(me.getX(), me.getY());
      if (path != null) {
        Rectangle rect = this.tree.getPathBounds(path);

        int offset = me.getX() - rect.x;
        AbstractButton check = this.renderer.getCheckBox();
        // Clearing the text makes the preferred width that of the box alone, not box plus label.
        check.setText("");
        // The click must fall strictly inside the box's span from the row's left edge; with rect.x
        // = 40 and a box 18 wide, x = 50 gives offset 10 and starts an edit, while x = 40 gives
        // offset 0 and does not. Events that are not mouse events, or miss every row, leave ret
        // false.
        ret = (offset > 0) && (offset < check.getPreferredSize().width);
      }
    }
    return ret;
  }

  public final Object getCellEditorValue()
  {
    return null;
  }

  public final Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row)
  {
    this.ready = false;
    // The renderer is asked to paint the row as selected and focused. The component it returns
    // must be a MultiSelectTreeCellRenderer or the cast throws.
    this.editor = ((MultiSelectTreeCellRenderer)this.renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true));

    this.path = this.tree.getPathForRow(row);
    this.ready = true;
    // One listener is created on first use and reused for every later edit.
    if (this.itemListener == null) {
      this.itemListener = new CheckBoxItemListener(this);
    }
    // Removing before adding keeps the listener registered once even when the same check box is
    // handed out again.
    this.editor.getCheckBox().removeItemListener(this.itemListener);
    this.editor.getCheckBox().addItemListener(this.itemListener);
    return this.editor;
  }
}
