/*
 * Forwards a click on a command button to the design tool panel's form as a menu action, named by
 * the button's command ID.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.designercommon.ICmdButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CmdButtonActionListener implements ActionListener {
  private DesignToolPanel2 commandHost = null;

  CmdButtonActionListener(final DesignToolPanel2 toolPanel) {
    this.commandHost = toolPanel;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    // The source must be an ICmdButton; this cast sits outside the try block, so a failure here is
    // not reported in the error box.
    final ICmdButton cmdButton = (ICmdButton)evt.getSource();
    try {
      this.commandHost.form.handleMenuAction(cmdButton.getCmdID());
    }
    catch (Throwable e) {
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
