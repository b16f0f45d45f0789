package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on a font size shows it in the field, makes it the dialog's font size and refreshes the
 * preview. A click below the last entry changes nothing.
 */
final class IntegerListClickHandler extends MouseAdapter {
   private ListSelectPanel panel;
   private FontChooserDialog4 dialog;

   IntegerListClickHandler(ListSelectPanel panel, FontChooserDialog4 dialog) {
      this.panel = panel;
      this.dialog = dialog;
   }

   @Override
   public final void mouseClicked(MouseEvent e) {
      Object value = this.panel.list.getSelectedValue();
      if (value == null) {
         return;
      }
      this.panel.textField.setText(value.toString());
      this.dialog.fontSize = (Integer) value;
      this.dialog.updatePreview();
   }
}
