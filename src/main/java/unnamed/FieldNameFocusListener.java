package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Fills an empty control key from the pinyin of the control name, with special characters
 * removed. A key already entered is never overwritten.
 */
final class FieldNameFocusListener implements FocusListener {
   private ControlEditDialog dialog;

   FieldNameFocusListener(ControlEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void focusGained(FocusEvent event) {
   }

   @Override
   public final void focusLost(FocusEvent event) {
      String name = this.dialog.nameField.getText().trim();
      if (name.length() > 0 && this.dialog.idField.getText().trim().length() == 0) {
         this.dialog.idField.setText(PropertyTools.removeSpecialChars(PinyinHelper.getPinYin(name)));
      }
   }
}
