/*
 * Text field whose document is a RangeDocument bounded by the given minimum and maximum, in
 * integer and decimal variants. The document is installed before the initial text is set, so that
 * text also goes through the document. The value must not be null.
 */
package unnamed;

import javax.swing.JTextField;

public final class BoundedNumberField extends JTextField {
   public BoundedNumberField(Integer value, Integer min, Integer max) {
      this.setDocument(new RangeDocument(this, min, max));
      this.setText(value.toString());
   }

   public BoundedNumberField(Double value, Double min, Double max) {
      this.setDocument(new RangeDocument(this, min, max));
      this.setText(value.toString());
   }
}
