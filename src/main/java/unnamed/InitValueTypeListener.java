package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Index 0 (constant or expression) shows the text field; index 1 (dictionary) shows the table and
 * item combos in its place. Only one of the two alternatives is visible at a time.
 */
final class InitValueTypeListener implements ActionListener {
   private AttributeEditDialog dialog;

   InitValueTypeListener(AttributeEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      boolean dictionary = this.dialog.initValueTypeCombo.getSelectedIndex() == 1;
      this.dialog.initValueField.setVisible(!dictionary);
      this.dialog.initTableCombo.setVisible(dictionary);
      this.dialog.initFieldCombo.setVisible(dictionary);
      this.dialog.initValuePanel.revalidate();
      this.dialog.initValuePanel.repaint();
   }
}
