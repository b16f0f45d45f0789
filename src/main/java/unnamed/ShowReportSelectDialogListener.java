/*
 * Opens a PolygonTemplateDialog owned by the template tool bar's window. The dialog is seeded with
 * the owner plan's tool group, tool bar and dependency tree, plus the position of the selected
 * tool bar button.
 */
package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

final class ShowReportSelectDialogListener implements ActionListener

{
  private ButtonMenuMouseListener owner;

  ShowReportSelectDialogListener(ButtonMenuMouseListener owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    // The dialog is parented to whatever window currently holds the tool bar.
    Window w = SwingUtilities.getWindowAncestor(this.owner.plan.templateToolBar);
    int selIndex = -1;
    Component[] tbBtns = this.owner.plan.templateToolBar.getComponents();
    for (int i = 0; i < tbBtns.length; i++) {
      // Every component on the tool bar must be a JToggleButton, or this cast throws.
      JToggleButton btn = (JToggleButton)tbBtns[i];
      if (btn.isSelected()) {
        // Positions are 1-based and the last selected button wins; selecting the third button
        // gives i = 2 and selIndex 3, while no selection leaves -1.
        selIndex = i + 1;
      }
    }
    PolygonTemplateDialog dlg = new PolygonTemplateDialog(1, w, this.owner.plan.toolGroup, this.owner.plan.templateToolBar, this.owner.plan.dependencyTree, selIndex);
    dlg.setVisible(true);
  }
}
