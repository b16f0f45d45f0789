/*
 * A design item that carries an integer id plus condition and description strings and starts with
 * the disabled icon. duplicate builds a new item from the same id, text, location, name and image.
 * assignFrom copies only location, condition and description onto an existing item.
 */
package unnamed;

import java.awt.Point;

public final class AuditGroup extends DesignItem {
   /**
    * Shared item with id 0 and a null location and name.
    */
   public static final AuditGroup NONE = new AuditGroup(0, "<无>", null, null);
   protected int id;
   protected String condition = "";
   protected String description = "";

   public AuditGroup(int id, String text, Point location, String name) {
      super(text, location, name);
      this.id = id;
      this.image = disabledIcon;
   }

   @Override
   public final DesignItem duplicate() {
      AuditGroup copy;
      (copy = new AuditGroup(this.id, this.text, this.location, this.name)).image = this.image;
      copy.condition = this.condition;
      copy.description = this.description;
      return copy;
   }

   @Override
   public final void assignFrom(DesignItem item) {
      // The cast throws ClassCastException if item is not an AuditGroup; id, text, name and image
      // stay unchanged.
      AuditGroup group = (AuditGroup)item;
      this.location.setLocation(item.location);
      this.condition = group.condition;
      this.description = group.description;
   }
}
