/*
 * Starts a move drag from the menu tree when a node is selected. The selected node is stored on
 * the panel as rootNode2 and wrapped in a NodeTransferable. The drop handler gets the panel's
 * subSysCommands, and then the drag begins with a TreeDragImageListener. Without a selection
 * nothing happens.
 */
package unnamed;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 拖动监听器.
 */
final class TreeDragGestureListener implements DragGestureListener
{
  private MenuTreePanel tree;
  
  /**
   * 构造函数.
   */
  TreeDragGestureListener(MenuTreePanel panel)
  {
    this.tree = panel;
  }
  
  /**
   *  开始拖动.
   */
  @Override
  public final void dragGestureRecognized(DragGestureEvent event)
  {
    event.getComponent();
    TreePath path = this.tree.getSelectionPath();
    if (path == null)
    {
      return;
    }
    this.tree.rootNode2 = (DefaultMutableTreeNode)path.getLastPathComponent();
    if (this.tree.rootNode2 != null)
    {
      NodeTransferable transferable = new NodeTransferable(this.tree.rootNode2);
      // Assigned before startDrag, so the drop handler already holds the command set once the drag
      // is under way.
      this.tree.dropHandler.commandCollections = this.tree.subSysCommands;
      event.startDrag(DragSource.DefaultMoveDrop, transferable, new TreeDragImageListener(this.tree));
    }
  }
}
