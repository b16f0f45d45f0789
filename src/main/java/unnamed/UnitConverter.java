package unnamed;

/**
 * Converts print lengths kept in hundredths of a millimetre to screen pixels (96 dpi).
 */
final class UnitConverter {
   private UnitConverter() {
   }

   static int hundredthsMmToPixels(int value) {
      return (int)Math.round(value * 96.0 / 2540.0);
   }
}
