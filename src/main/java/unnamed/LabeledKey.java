/*
 * Pairs a display label with a value. toString renders them as label(value), and equals treats two
 * keys as equal only when both the label and the value strings match.
 */
package unnamed;

final class LabeledKey {
   private String label;
   String value;

   LabeledKey(DataSourceSettingDialog dialog, String label, String value) {
      this.label = label;
      this.value = value;
   }

   @Override
   public final String toString() {
      // For example, label Name and value 42 give Name(42).
      return this.label + "(" + this.value + ")";
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null) {
         return false;
      } else {
         LabeledKey key;
         if (!(key = (LabeledKey) other).label.equals(this.label)) {
            return false;
         } else if (!key.value.equals(this.value)) {
            return false;
         } else {
            return true;
         }
      }
   }
}
