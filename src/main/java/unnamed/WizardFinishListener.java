/*
 * Finishes the wizard for the pane behind the selected navigation tree node. If that pane's check
 * fails, the dialog stays open. Otherwise the pane's result is stored on the dialog and the dialog
 * is disposed.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.wizard.IWizardPaneSet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class WizardFinishListener implements ActionListener

{
  private WizardDialog owner;

  WizardFinishListener(WizardDialog owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    WizardDialog owner = this.owner;
    TreePath path = owner.navTree.getSelectionPath();
    if (path != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      // Node user objects must be NamedIndex, or the cast throws; index -1 marks a node with no
      // pane, and nothing happens for it.
      NamedIndex ci = (NamedIndex)node.getUserObject();
      if ((ci != null) && (ci.index != -1)) {
        IWizardPaneSet ps = this.owner.paneAt(ci.index);
        // A failed check returns here, leaving resultValue untouched and the dialog open.
        if (!ps.checkBeforeFinish()) {
          return;
        }
        // resultValue is set before dispose, so it is ready when the dialog closes.
        this.owner.resultValue = ps.doFinish();

        this.owner.dispose();
      }
    }
  }
}
