/*
 * Holds one mutable static version number that starts at 1.
 */
package unnamed;

public final class GlobalSettings {
   public static int version = 1;

   GlobalSettings() {
   }
}
