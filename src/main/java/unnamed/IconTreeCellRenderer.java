/*
 * Renders tree rows with the default label, then swaps in a BreakPointTreeNode's own icons: the
 * plain icon when expanded and the selected icon when collapsed, each only if set. A node whose
 * descriptor type is 101–109 and that has no children gets the closed icon last, overriding both.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class IconTreeCellRenderer extends DefaultTreeCellRenderer
{
  public final Component getTreeCellRendererComponent(JTree ptree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    JLabel label = (JLabel)super.getTreeCellRendererComponent(ptree, value, sel, expanded, leaf, row, hasFocus);
    if ((value instanceof BreakPointTreeNode))
    {
      BreakPointTreeNode node = (BreakPointTreeNode)value;
      if (expanded)
      {
        if (node.getIcon() != null)
        {
          label.setIcon(node.getIcon());
        }
      }
      else if (node.getSelectedIcon() != null)
      {
        label.setIcon(node.getSelectedIcon());
      }
      NamedItem2 itemvo = node.getDescriptor();
      if ((itemvo.getType() >= 101) && (itemvo.getType() <= 109) && (node.getChildCount() == 0))
      {
        label.setIcon(getClosedIcon());
      }
    }
    return label;
  }
}
