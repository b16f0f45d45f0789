/*
 * Named, ordered group of ColumnSpec2 items with required, enabled, modified and expanded flags.
 * Items are appended and read back by position.
 */
package unnamed;

import java.util.Vector;

public final class NamedItemGroup {
   protected String name;
   public boolean required;
   protected boolean enabled = true;
   public boolean modified = false;
   public boolean expanded = false;
   private Vector items = new Vector();

   public NamedItemGroup(String name, boolean required) {
      this(name, required, false);
   }

   /**
    * The third parameter is not stored, and the public constructor always passes false.
    */
   private NamedItemGroup(String name, boolean required, boolean reserved) {
      this.name = name;
      this.required = required;
      this.modified = false;
   }

   public final boolean getRequired() {
      return this.required;
   }

   public final String getName() {
      return this.name;
   }

   public final void addItem(ColumnSpec2 item) {
      this.items.add(item);
   }

   /**
    * The index must lie between 0 and the item count minus one, or Vector throws
    * ArrayIndexOutOfBoundsException.
    */
   public final ColumnSpec2 getItem(int index) {
      return (ColumnSpec2)this.items.get(index);
   }

   protected final void setModified(boolean modified) {
      this.modified = modified;
   }

   protected final boolean getModified() {
      return this.modified;
   }
}
