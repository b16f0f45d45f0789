/*
 * Two untyped public slots, both null until assigned.
 */
package unnamed;

public final class ObjectPair25 {
   public Object first = null;
   public Object second = null;

   ObjectPair25() {
   }
}
