/*
 * Value with a separate display label and payload; toString returns the label, and two instances
 * are equal when their keys are equal, whatever their labels or data.
 */
package unnamed;

public final class KeyedValue {
   private Object key = null;
   private String label = null;
   public Object data = null;

   public KeyedValue(Object key, String label, Object data) {
      this.key = key;
      this.label = label;
      this.data = data;
   }

   @Override
   public final String toString() {
      return this.label;
   }

   @Override
   public final boolean equals(Object obj) {
      if (!(obj instanceof KeyedValue)) {
         return false;
      } else {
         KeyedValue target = (KeyedValue)obj;
         // The key must be non-null, since equals is called on it.
         return this.key.equals(target.key);
      }
   }
}
