/*
 * Document for a number field that accepts an edit only when the whole resulting text parses as an
 * int or a double within optional inclusive bounds. insertString, remove and replace each build
 * the text as it would be after the edit and check it before applying it. replace sets bypass
 * while the superclass carries out its result, so the remove and insert steps inside it are not
 * rechecked against partial text.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class RangeDocument extends PlainDocument {
   /**
    * Selects the parser: true checks against the Integer bounds, false against the Double bounds;
    * only the constructor sets it.
    */
   private boolean numeric = true;
   private Integer intMin = null;
   private Integer intMax = null;
   private Double doubleMin = null;
   private Double doubleMax = null;
   private boolean bypass = false;

   RangeDocument(BoundedNumberField field, Integer min, Integer max) {
      this.numeric = true;
      this.intMin = min;
      this.intMax = max;
   }

   RangeDocument(BoundedNumberField field, Double min, Double max) {
      this.numeric = false;
      this.doubleMin = min;
      this.doubleMax = max;
   }

   @Override
   public final void insertString(int offset, String str, AttributeSet attrSet) throws BadLocationException {
      if(this.bypass) {
         super.insertString(offset, str, attrSet);
      } else {
         // Builds the text as it would be after the insert; e.g. inserting "5" at offset 0 into
         // "12" tests "512".
         StringBuffer buf = new StringBuffer(this.getText(0, this.getLength()));
         buf.insert(offset, str);
         if(this.accept(buf.toString())) {
            super.insertString(offset, str, attrSet);
         }

      }
   }

   @Override
   public final void remove(int offset, int len) throws BadLocationException {
      if(this.bypass) {
         super.remove(offset, len);
      } else {
         // Because the result must parse, deleting the last character is refused: an empty string
         // fails both valueOf calls, so the field cannot be cleared by deleting.
         StringBuffer buf = new StringBuffer(this.getText(0, this.getLength()));
         buf.delete(offset, offset + len);
         if(this.accept(buf.toString())) {
            super.remove(offset, len);
         }

      }
   }

   @Override
   public final void replace(int offset, int length, String replStr, AttributeSet replacement) throws BadLocationException {
      // A replace that removes nothing and inserts nothing is ignored entirely.
      if(length != 0 || replStr != null && replStr.length() != 0) {
         StringBuffer buf = new StringBuffer(this.getText(0, this.getLength()));
         if(length > 0) {
            buf.delete(offset, offset + length);
         }

         if(replStr != null && replStr.length() > 0) {
            buf.insert(offset, replStr);
         }

         if(this.accept(buf.toString())) {
            // the inner remove/insert calls of replace skip the check once the whole result is accepted
            this.bypass = true;
            super.replace(offset, length, replStr, replacement);
            this.bypass = false;
         }

      }
   }

   /**
    * Partial input such as "-" or "1e" fails to parse and is refused, so the text must be a
    * complete number after every keystroke.
    */
   private boolean accept(String str) {
      return this.numeric?this.acceptInt(str):this.acceptDouble(str);
   }

   private boolean acceptInt(String value) {
      Integer intVal;
      try {
         // Text outside the int range throws NumberFormatException and is refused like non-numeric
         // text.
         intVal = Integer.valueOf(value);
      } catch (NumberFormatException ex) {
         return false;
      }

      // Bounds are inclusive and a null bound means no limit; e.g. min 1 and max 10 accept "10"
      // but refuse "0" and "11".
      if(this.intMin != null && this.intMin.intValue() > intVal.intValue()) {
         return false;
      } else {
         return this.intMax == null || this.intMax.intValue() >= intVal.intValue();
      }
   }

   private boolean acceptDouble(String value) {
      Double doubleVal;
      try {
         // Double.valueOf also accepts forms such as "2d" or text with surrounding spaces, so
         // these pass the check too.
         doubleVal = Double.valueOf(value);
      } catch (NumberFormatException ex) {
         return false;
      }

      if(this.doubleMin != null && this.doubleMin.doubleValue() > doubleVal.doubleValue()) {
         return false;
      } else {
         return this.doubleMax == null || this.doubleMax.doubleValue() >= doubleVal.doubleValue();
      }
   }
}
