/*
 * Serializable map of ObjectBuffer items keyed by their count field, with read access to the keys
 * and to one column of every item's elements.
 */
package unnamed;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ItemStore implements Serializable {
   private Map entries = new HashMap();

   ItemStore() {
   }

   final void addItem(ObjectBuffer item) {
      // An item whose count equals an existing key replaces that entry.
      this.entries.put(item.count, item);
   }

   public final Integer[] getKeys() {
      return (Integer[])this.entries.keySet().toArray(new Integer[0]);
   }

   public final Object[] getColumnValues(int column) {
      // One slot per stored item; an empty store yields an empty array.
      Object[] values = new Object[this.entries.size()];
      int index = 0;

      for (ObjectBuffer item : (Collection<ObjectBuffer>)this.entries.values()) {
         // With assertions enabled, a BigDecimal cell raises AssertionError; a column past an
         // item's elements throws ArrayIndexOutOfBoundsException.
         assert !(item.elements[column] instanceof BigDecimal);

         values[index++] = item.elements[column];
      }

      return values;
   }
}
