/*
 * When the caption field loses focus and the key field is empty, fills the key with the pinyin of
 * the trimmed caption, stripped of special characters. A key already typed is never overwritten,
 * and gaining focus does nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusPinyinListener implements FocusListener {
   private BillFormWizardPane owner;

   FocusPinyinListener(BillFormWizardPane owner) {
      super();
      this.owner = owner;
   }

   public final void focusGained(FocusEvent event) {
   }

   public final void focusLost(FocusEvent event) {
      String text = this.owner.captionField.getText().trim();
      if (VariantConvertor.toString(this.owner.keyField.getText()).length() == 0) {
         String pinyin = PinyinHelper.getPinYin(text);
         String key = PropertyTools.removeSpecialChars(pinyin);
         this.owner.keyField.setText(key);
      }

   }
}
