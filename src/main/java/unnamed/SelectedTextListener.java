/*
 * On a selection change, copies the selected value into the panel's field, makes it the owner's
 * font name and reapplies the font; a cleared selection throws NullPointerException.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectedTextListener implements ListSelectionListener {
   private ListFieldPanel panel;

   SelectedTextListener(ListFieldPanel panel, FontChooserDialog3 dialog) {
      this.panel = panel;
   }

   public final void valueChanged(ListSelectionEvent e) {
      this.panel.valueField.setText(this.panel.valueList.getSelectedValue().toString());
      this.panel.owner.fontName = this.panel.valueField.getText();
      this.panel.owner.applyFont();
   }
}
