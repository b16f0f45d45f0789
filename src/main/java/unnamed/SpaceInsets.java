/*
 * Holds start and end margins and paddings plus a spacing value, and sums all five into totalSize
 * once, in the constructor.
 */
package unnamed;

final class SpaceInsets {
   private int startMargin = 0;
   private int endMargin = 0;
   private int startPadding = 0;
   private int endPadding = 0;
   int spacing = 0;
   int totalSize = 0;

   public SpaceInsets(AbstractReportPrinter context, int startMargin, int endMargin, int startPadding, int endPadding, int spacing) {
      this.startMargin = startMargin;
      this.endMargin = endMargin;
      this.startPadding = startPadding;
      this.endPadding = endPadding;
      this.spacing = spacing;
      // Example: 2, 3, 4, 5 and 6 give totalSize 20. Later changes to spacing do not update it.
      this.totalSize = this.startMargin + this.startPadding + this.spacing + this.endMargin + this.endPadding;
   }
}
