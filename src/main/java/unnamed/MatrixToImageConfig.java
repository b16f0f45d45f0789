package unnamed;

public final class MatrixToImageConfig {
   final int foreground;
   final int background;

   public MatrixToImageConfig() {
      this(-16777216, -1);
   }

   private MatrixToImageConfig(int foreground, int background) {
      this.foreground = -16777216;
      this.background = -1;
   }
}
