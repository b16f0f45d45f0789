/*
 * Shows the panel title dialog for the panel last right-clicked in the owning design panel. Any
 * error or exception it throws is printed and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener6 implements ActionListener {

  ReloadActionListener6(BillDesignPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    try {
      owner.showPanelTitleDialog(BillDesignPanel2.rightClickPanel);
    } catch (Throwable ex) {
      ex.printStackTrace();
      App.showErrorBox(ex);
    }
  }

  private BillDesignPanel2 owner;

}
