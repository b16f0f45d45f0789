/*
 * Closes the wizard dialog by disposing it when the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener4 implements ActionListener

{
  private WizardDialog owner;

  CloseDialogListener4(WizardDialog owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    this.owner.dispose();
  }
}
