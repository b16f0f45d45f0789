/*
 * When focus is lost, derives the tag field from the form's name field. The trimmed name is
 * converted to pinyin and stripped of special characters. Nothing happens when the tag already has
 * text, so a tag the user typed is never overwritten.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PinyinAutoFillListener implements FocusListener {
   private CopyFormDialog form;

   PinyinAutoFillListener(CopyFormDialog form) {
      this.form = form;
   }

   public final void focusGained(FocusEvent event) {
   }

   public final void focusLost(FocusEvent event) {
      String name = this.form.nameField.getText().trim();
      String tag = VariantConvertor.toString(this.form.tagField.getText());
      // Fill an empty tag with the pinyin of the name
      if (tag.length() == 0) {
         String pinYin = PinyinHelper.getPinYin(name);
         pinYin = PropertyTools.removeSpecialChars(pinYin);
         this.form.tagField.setText(pinYin);
      }

   }
}
