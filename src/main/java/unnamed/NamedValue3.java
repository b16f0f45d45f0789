/*
 * Plain mutable pair of a name and an object value.
 */
package unnamed;

public final class NamedValue3 {
   public String name = null;
   public Object value = null;

   public NamedValue3(String name, Object value) {
      this.name = name;
      this.value = value;
   }
}
