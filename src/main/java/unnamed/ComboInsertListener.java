/*
 * Inserts the selected combo entry's label into the dialog's caption text area, replacing the
 * current selection, in a format chosen by mode.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboInsertListener implements ActionListener {
   private int mode = 0;
   private ExpressionInputDialog2 dialog;

   public ComboInsertListener(ExpressionInputDialog2 dialog, int mode) {
      this.dialog = dialog;
      this.mode = mode;
   }

   public final void actionPerformed(ActionEvent event) {
      String insertText = null;
      // Events from anything other than a combo box are ignored.
      if (event.getSource() instanceof JComboBox) {
         JComboBox combo = (JComboBox)event.getSource();
         LabeledValue selected = (LabeledValue)combo.getSelectedItem();
         // For label Sum, mode 0 gives Sum(), mode 1 gives ""Sum"" and mode 2 gives Sum; any other
         // mode leaves insertText null.
         switch(this.mode) {
         case 0:
            insertText = selected.label + "()";
            break;
         case 1:
            insertText = "\"\"" + selected.label + "\"\"";
            break;
         case 2:
            insertText = selected.label;
         }

         // When nothing is selected, start equals end and the text is inserted at the caret.
         int selectionStart = this.dialog.captionTextArea.getSelectionStart();
         int selectionEnd = this.dialog.captionTextArea.getSelectionEnd();
         this.dialog.captionTextArea.replaceRange(insertText, selectionStart, selectionEnd);
      }
   }
}
