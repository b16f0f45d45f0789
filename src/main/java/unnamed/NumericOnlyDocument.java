/*
 * Plain document that silently drops any insertion Integer.parseInt rejects, such as 12a, empty or
 * null text, or digits beyond int range like 9999999999, while -5 is accepted.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class NumericOnlyDocument extends PlainDocument {
   @Override
   public final void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
      try {
         Integer.parseInt(text);
      } catch (NumberFormatException e) {
         return;
      }

      super.insertString(offset, text, attributes);
   }
}
