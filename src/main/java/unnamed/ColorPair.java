package unnamed;

public final class ColorPair {
   final int foreground;
   final int background;

   public ColorPair() {
      this(-16777216, -1);
   }

   private ColorPair(int foreground, int background) {
      this.foreground = -16777216;
      this.background = -1;
   }
}
