/*
 * Menu action that switches the bill-form editor panel out of editable mode whenever it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelEditAction2 implements ActionListener {
   private BillFormEditorPanel host;

   CancelEditAction2(BillFormEditorPanel editor) {
      this.host = editor;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.host.setEditable(false);
   }
}
