/*
 * A mutable holder for two untyped values; both are null until assigned.
 */
package unnamed;

public final class Pair7 {
   public Object first = null;
   public Object second = null;

   Pair7() {
   }
}
