/*
 * Moves the wizard back one card and refreshes the buttons to match.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WizardPreviousListener implements ActionListener

{
  private WizardDialog owner;

  WizardPreviousListener(WizardDialog owner)
  {
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e)
  {
    WizardDialog owner = this.owner;
    int selIndex = owner.cardPane.getSelectedIndex();
    owner = this.owner;
    // The new card is the current index minus one; from card 2 it goes to card 1.
    owner.cardPane.setSelectedIndex(selIndex - 1);

    owner = this.owner;

    owner.refreshButtons();
  }
}
