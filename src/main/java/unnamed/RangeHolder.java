/*
 * Mutable pair of start and end ints, both starting at zero.
 */
package unnamed;

final class RangeHolder {
   int start = 0;
   int end = 0;

   private RangeHolder() {
   }

   RangeHolder(byte marker) {
      this();
   }
}
