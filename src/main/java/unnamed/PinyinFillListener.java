package unnamed;

import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * When the name field of the new bill form dialog loses focus and the key field is still empty,
 * fills the key with the pinyin of the name.
 */
final class PinyinFillListener implements FocusListener {
   private NewBillFormDialog dialog;

   PinyinFillListener(NewBillFormDialog d) {
      this.dialog = d;
   }

   @Override
   public final void focusGained(FocusEvent event) {
   }

   @Override
   public final void focusLost(FocusEvent event) {
      String name = this.dialog.nameField.getText();
      if (!name.isEmpty()) {
         String key = this.dialog.keyField.getText();
         if (key.isEmpty()) {
            this.dialog.keyField.setText(PinyinHelper.getPinYin(name));
         }
      }
   }
}
