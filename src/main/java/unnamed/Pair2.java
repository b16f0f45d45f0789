/*
 * Holder for two untyped values, both null until assigned.
 */
package unnamed;

public final class Pair2 {
   public Object first = null;
   public Object second = null;

   Pair2() {
      super();
   }
}
