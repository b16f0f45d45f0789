/*
 * Forwards any button action to the owning panel's listener as editPicButtonClick, ignoring the
 * event itself.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditPicButtonListener implements ActionListener {
  private HostUnitPanel owner;

  EditPicButtonListener(HostUnitPanel panel) {
    this.owner = panel;
  }

  public final void actionPerformed(ActionEvent event) {
    this.owner.listener.editPicButtonClick();
  }
}
