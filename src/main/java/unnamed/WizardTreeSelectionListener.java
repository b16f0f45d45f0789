/*
 * Keeps the Finish button in step with the navigation tree: it is enabled only while a leaf node
 * is selected.
 */
package unnamed;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class WizardTreeSelectionListener implements TreeSelectionListener

{
  private WizardDialog owner;

  WizardTreeSelectionListener(WizardDialog owner)
  {
    this.owner = owner;
  }

  public final void valueChanged(TreeSelectionEvent e)
  {
    WizardDialog owner = this.owner;
    // Dialogs without a tree ignore selection events and leave Finish as it was.
    if (owner.hasTree) {
      TreePath path = e.getNewLeadSelectionPath();
      if (path == null) {
        // A cleared selection disables Finish.
        this.owner.finishButton.setEnabled(false);
        return;
      }
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      this.owner.finishButton.setEnabled(node.isLeaf());
    }
  }
}
