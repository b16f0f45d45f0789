/*
 * Holds the two fixed int colour values for on and off cells, set once at construction.
 */
package unnamed;

public final class MatrixToImageConfig {
   final int onColor;
   final int offColor;

   public MatrixToImageConfig() {
      this(-16777216, -1);
   }

   private MatrixToImageConfig(int onColor, int offColor) {
      this.onColor = -16777216;
      this.offColor = -1;
   }
}
