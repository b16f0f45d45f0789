/*
 * A modal dialog that shows the workflow cache's processes in a tree, grouped by matching group
 * type, and on OK stores the chosen node's ModelSelection in selectedItem. Group nodes are built
 * with -1 in both numeric fields, as are processes whose weight is neither 1 nor 2. The OK handler
 * rejects any selection whose diagramKey is -1 and asks again. Processes whose kind matches no
 * group are placed under the group of type 0, if there is one.
 */
package unnamed;

import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class ModelSelectDialog
  extends CustomDialog2
{
  private JTree tree = null;
  private DefaultTreeModel treeModel = null;
  /**
   * Set by the OK handler. It stays null when the dialog is cancelled before any valid choice.
   */
  public ModelSelection selectedItem = null;
  
  public ModelSelectDialog(Frame frame, String title)
  {
    super(frame, title, true);
    
    WorkflowCache cache = WorkflowCache.getDefaultInstance();
    
    // Starts with every process and loses each one placed under a matching group.
    ArrayList remaining = new ArrayList(cache.getProcesses());
    DefaultMutableTreeNode defaultGroupNode = null;
    // The root holds null and is hidden, so the groups appear as top-level nodes.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(null);
    Iterator groupIterator = cache.getGroups().iterator();
    while (groupIterator.hasNext())
    {
      BpmItem group = (BpmItem)groupIterator.next();
      ModelSelection selection = new ModelSelection(group.getKey(), group.displayText, -1, -1);
      DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(selection);
      root.add(groupNode);
      if (group.type == 0) {
        defaultGroupNode = groupNode;
      }
      Iterator processIterator = cache.getProcesses().iterator();
      while (processIterator.hasNext())
      {
        TreeNode5 process = (TreeNode5)processIterator.next();
        // A process goes under every group whose type equals its kind. With several groups of the
        // same type, it appears under each of them.
        if (process.kind == group.type)
        {
          int i = -1;
          int j = -1;
          // Weight 2 gives the pair (1, -1), weight 1 gives (0, 1), and any other weight gives
          // (-1, -1).
          if (process.weight == 2) {
            i = 1;
          } else if (process.weight == 1) {
            i = 0;
            j = 1;
          }
          selection = new ModelSelection(process.name, process.label, i, j);
          groupNode.add(new DefaultMutableTreeNode(selection));
          
          remaining.remove(process);
        }
      }
    }
    // Processes not placed under any group go to the default group
    if (defaultGroupNode != null)
    {
      // Without a type-0 group, unmatched processes are not shown at all.
      Iterator remainingIterator = remaining.iterator();
      while (remainingIterator.hasNext())
      {
        TreeNode5 process = (TreeNode5)remainingIterator.next();
        int k = -1;int m = -1;
        if (process.weight == 2) {
          k = 1;
        } else if (process.weight == 1) {
          k = 0;
          m = 1;
        }
        ModelSelection selection = new ModelSelection(process.name, process.label, k, m);
        defaultGroupNode.add(new DefaultMutableTreeNode(selection));
      }
    }
    this.treeModel = new DefaultTreeModel(root);
    this.tree = new JTree(this.treeModel);
    JScrollPane scrollPane = new JScrollPane(this.tree);
    JPanel panel = new JPanel();
    FormLayout layout = new FormLayout("fill:0px:grow", "fill:0px:grow");
    panel.setLayout(layout);
    
    CellConstraints constraints = new CellConstraints(1, 1, 1, 1);
    panel.add(scrollPane, constraints);
    setContentPanel(panel);
    
    setSize(400, 400);
    this.tree.setRootVisible(false);
    this.tree.setShowsRootHandles(true);
  }
  
  @Override
  public final void cancelButtonActionPerformed(ActionEvent event)
  {
    // A returnValue of 2 marks cancel, and 0 marks OK.
    this.returnValue = 2;
    dispose();
  }
  
  @Override
  public final void okButtonActionPerformed(ActionEvent event)
  {
    this.returnValue = 0;
    TreePath path = this.tree.getSelectionPath();
    if (path != null)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      this.selectedItem = ((ModelSelection)node.getUserObject());
      // A node whose diagramKey is -1 counts as no selection.
      if (this.selectedItem.diagramKey == -1) {
        this.selectedItem = null;
      }
    }
    if (this.selectedItem == null)
    {
      // The dialog stays open after this prompt so the user can choose again, with returnValue
      // already set to 0.
      JOptionPane.showConfirmDialog(this, "请选择一个模型");
      return;
    }
    dispose();
  }
}
