/*
 * On a selection change, copies the selected value into the panel's field, parses it as the
 * owner's font size and reapplies the font; a non-integer value throws NumberFormatException.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectedIntegerListener implements ListSelectionListener {
   private ListFieldPanel panel;

   SelectedIntegerListener(ListFieldPanel panel, FontChooserDialog3 dialog) {
      this.panel = panel;
   }

   public final void valueChanged(ListSelectionEvent e) {
      this.panel.valueField.setText(this.panel.valueList.getSelectedValue().toString());
      this.panel.owner.fontSize = Integer.parseInt(this.panel.valueField.getText());
      this.panel.owner.applyFont();
   }
}
