/*
 * When the name field loses focus holding text while the key field is empty, fills the key with
 * the name's pinyin from PinyinHelper. A key already typed is never overwritten, and gaining focus
 * does nothing.
 */
package unnamed;

import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PinyinFillListener3 implements FocusListener
{
   private LinkedTableDialog dialog;

   PinyinFillListener3(LinkedTableDialog d)
   {
      this.dialog = d;
   }

   @Override
   public final void focusGained(FocusEvent event)
   {
   }

   @Override
   public final void focusLost(FocusEvent event)
   {
      String name = this.dialog.nameField.getText();
      if (!name.isEmpty())
      {
         String key = this.dialog.keyField.getText();
         if (key.isEmpty())
         {
            key = PinyinHelper.getPinYin(name);
            this.dialog.keyField.setText(key);
         }

      }
   }
}
