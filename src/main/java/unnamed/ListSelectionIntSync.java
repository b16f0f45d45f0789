package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Puts the chosen font size into the picker's text field and applies it to the font dialog.
 */
final class ListSelectionIntSync implements ListSelectionListener {
   private FieldListPanel panel;

   ListSelectionIntSync(FieldListPanel panel, FontChooserDialog dialog) {
      this.panel = panel;
   }

   public final void valueChanged(ListSelectionEvent e) {
      this.panel.textField.setText(this.panel.list.getSelectedValue().toString());
      this.panel.owner.fontSize = Integer.parseInt(this.panel.textField.getText());
      this.panel.owner.applyFont();
   }
}
