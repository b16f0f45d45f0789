/*
 * Renames a graph from the tree: opens an edit dialog on the selected node, reloads every open
 * diagram tab that showed the old name under the new name, rebuilds the tree and reselects the
 * current panel's graph, then syncs the side panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeNodeEditListener
  implements ActionListener
{
  private GraphTreePanel owner;

  TreeNodeEditListener(GraphTreePanel panel)
  {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    if (this.owner.tree.getLastSelectedPathComponent() != null)
    {
      // The name is taken before the dialog opens so tabs can be matched against the name they
      // were opened with.
      String oldName = this.owner.tree.getLastSelectedPathComponent().toString();
      PlanGraphEditDialog dialog = new PlanGraphEditDialog(
        (DefaultMutableTreeNode)this.owner.tree.getLastSelectedPathComponent());
      dialog.setVisible(true);

      for (int i = 0; i < this.owner.panels.size(); i++)
      {
        if (((PlanDiagramPanel)this.owner.panels.get(i)).graphName
          .equals(oldName)) {
          ((PlanDiagramPanel)this.owner.panels.get(i)).loadGraph(
            dialog
            .resultName);
          // Both the custom tab header and the plain tab title are replaced so that each shows the
          // new name.
          this.owner.tabbedPane.setTabComponentAt(i, this.owner.tabbedPane
            .createTabHeader(dialog.resultName));

          this.owner.tabbedPane.setTitleAt(i, dialog.resultName);
        }

      }

      this.owner.reload();
      this.owner.scrollPane.setViewportView(this.owner.tree);

      for (int i = 0; i < this.owner.graphNodes.size(); i++)
      {
        if (((DefaultMutableTreeNode)this.owner.graphNodes.get(i)).toString()
          .equals(this.owner.currentPanel.graphName)) {
          this.owner.tree
            .setSelectionPath(new TreePath(((DefaultMutableTreeNode)this.owner.graphNodes.get(i))
            .getPath()));
        }
      }
    }
    // This runs even when nothing was selected, so the side panel always follows the current
    // panel's graph.
    this.owner.sidePanel.selectEntry(this.owner.sidePanel.findEntry(this.owner.currentPanel.graphName));
  }
}
