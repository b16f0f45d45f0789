/*
 * Forwards a click on a CommandButton to the design tool panel's form as a menu action, printing
 * and showing any error the action throws.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener3 implements ActionListener {
  private DesignToolPanel2 commandHost = null;

  CommandActionListener3(final DesignToolPanel2 toolPanel) {
    this.commandHost = toolPanel;
  }

  @Override
  public final void actionPerformed(final ActionEvent evt) {
    // This cast is outside the try block, so a source of another type throws without the error
    // box.
    final CommandButton cmdButton = (CommandButton)evt.getSource();
    try {
      this.commandHost.form.handleMenuAction(cmdButton.getCmdID());
    }
    catch (Throwable e) {
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
