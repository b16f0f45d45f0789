/*
 * Routes a toolbar button press to the designer as a command ID and reports any failure in an
 * error box instead of letting it escape the event handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CommandActionListener4
  implements ActionListener
{
  private UndoRedoToolPanel owner;

  CommandActionListener4(UndoRedoToolPanel panel)
  {
    this.owner = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // The source must be a CommandButton, because this cast sits outside the try and any other
    // source throws.
    CommandButton btn = (CommandButton)e.getSource();
    try {
      this.owner.designer.onToolbarCommand(btn.getCmdID());
    } catch (Throwable t) {
      t.printStackTrace();
      App.showErrorBox(t);
    }
  }
}
