/*
 * Opens the property dialog for a tab of the panel last right-clicked in the owning design panel,
 * and runs that dialog through the owner's command manager. The panel is found by name in the
 * form's panel container, and nothing happens when no panel has that name. Failures are printed
 * and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BillTabCommandListener implements ActionListener {

  BillTabCommandListener(BillDesignPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    PanelContainer pc = owner.form.getPanelContainer();
    // The panel name comes from a static field, so it is shared by every design panel instance.
    IBillFormPanel panel = pc.getPanel(BillDesignPanel2.rightClickPanel.getPanelName());
    if (panel != null) {
      // The cast assumes that any panel found under this name is a tab panel.
      BillFormTabPanel tabPanel = (BillFormTabPanel) panel;
      // The dialog gets the tab index saved at right-click time and the key of the design
      // context's current table.
      TabPropertyDialog dialog = new TabPropertyDialog(owner, tabPanel, owner.rightClickTabIndex, owner.designContext.getCurrentTable().Key);
      try {
        owner.commandManager.doCommand(dialog, owner);
      } catch (Throwable ex) {
        ex.printStackTrace();
        App.showErrorBox(ex);
      }
    }
  }

  private BillDesignPanel2 owner;

}
