/*
 * Moves the wizard forward one step, then refreshes the buttons.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class WizardNextListener implements ActionListener

{
  private WizardDialog owner;

  WizardNextListener(WizardDialog owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    WizardDialog owner = this.owner;
    int selIndex = owner.cardPane.getSelectedIndex();
    // On the first card, the selected tree node picks the next pane. The card stack is cleared,
    // the start pane is pushed, and the chosen pane is shown. With no usable selection nothing
    // changes.
    if (selIndex == 0) {
      owner = this.owner;
      TreePath path = owner.navTree.getSelectionPath();
      if (path != null) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        NamedIndex ci = (NamedIndex)node.getUserObject();
        if ((ci != null) && (ci.index != -1)) {
          owner.cardPane.clearPane();
          owner.cardPane.pushPane(owner.startPane);
          owner.showPane(owner.paneAt(ci.index), null);
        }
      }
    }
    else {
      // Past the first card, Next just selects the following card; from card 2 it goes to card 3.
      owner.cardPane.setSelectedIndex(selIndex + 1);
    }
    owner = this.owner;

    // Buttons are refreshed on every press, even when the selection did not lead anywhere.
    owner.refreshButtons();
  }
}
