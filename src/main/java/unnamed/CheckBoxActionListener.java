/*
 * Relays check box action events to the owning in-place component: it reads the current selection,
 * fires the owner's unit-changed notification, then passes the selection and whether Shift was
 * held to the unit listener.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CheckBoxActionListener implements ActionListener {
   private CheckBoxInplaceComponent2 owner;

   CheckBoxActionListener(CheckBoxInplaceComponent2 owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      boolean selected = this.owner.checkBox.isSelected();
      this.owner.fireUnitChanged();
      this.owner.unitListener.checkBoxClicked(selected, (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0);
   }
}
