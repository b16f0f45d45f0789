/*
 * A tree cell editor that lets a node be edited only when the mouse lands on its check box, and
 * that edits by reusing the breakpoint renderer's component. getTreeCellEditorComponent renders
 * the node, records its path for getCellEditorValue, and adds one toggle listener on its first
 * call.
 */
package unnamed;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

final class TreeNodeCellEditor extends AbstractCellEditor implements TreeCellEditor
{
    JTree tree=null;
    BreakPointTreeRenderer rendererComponent=null;
    private BreakPointTreeRenderer renderer=null;
    TreePath currentPath=null;
    private ItemListener itemListener=null;
    /**
     * False only while getTreeCellEditorComponent is setting up the renderer for a node, and true
     * at every other time.
     */
    boolean updating=true;

      public TreeNodeCellEditor(JTree tree,BreakPointTreeRenderer renderer)
      {
        this.tree=tree;
        this.renderer=renderer;
      }
      public boolean isCellEditable(EventObject event)
      {
          boolean returnValue=false;
          if(event instanceof MouseEvent)
          {
            MouseEvent mouseEvent=(MouseEvent)event;
            TreePath path=tree.getPathForLocation(mouseEvent.getX(),mouseEvent.getY());
            if(path!=null)
            {
                Rectangle bounds=tree.getPathBounds(path);
                // x is the click's distance from the node's left edge. The check box text is
                // cleared so that its preferred width covers only the box. For example, bounds at
                // x 40 and a click at 52 give 12, which counts as a hit if the box is wider than
                // 12 pixels.
                int x=mouseEvent.getX()-bounds.x;
                AbstractButton checkBox=renderer.checkBox;
                checkBox.setText("");
                returnValue=(x>0&&x<checkBox.getPreferredSize().width);
            }
          }
          return returnValue;
      }
      public Object getCellEditorValue()
      {
         if(currentPath==null)
          return null;
         else
         {
            // The edited value is the node's user object, cast to a config item. Before any edit
            // has started, currentPath is null and the value is null.
            DefaultMutableTreeNode node=(DefaultMutableTreeNode)(currentPath.getLastPathComponent());
            AbstractConfigItem item=(AbstractConfigItem)(node.getUserObject());
            return item;
         }
      }
      public Component getTreeCellEditorComponent(JTree tree,Object value,boolean isSelected,boolean expanded,boolean leaf,int row)
      {
        updating=false;
        // Renders the node as selected and focused; the editor returns the renderer's own
        // component instead of a separate widget.
        rendererComponent=(BreakPointTreeRenderer)renderer.getTreeCellRendererComponent(tree,value,true,expanded,leaf,row,true);
        currentPath=this.tree.getPathForRow(row);
        updating=true;
        // The toggle listener is added only on the first call, to the check box of that call's
        // component.
        if(itemListener==null)
        {
          itemListener=new BreakPointToggleListener2(this);
          rendererComponent.checkBox.addItemListener(itemListener);
        }
        return rendererComponent;
      }
}
