/*
 * Swing border that paints each of a cell's four sides as filled rectangles, each with its own
 * colour, width and line style, and reports insets equal to side width plus padding. paintBorder
 * reads the per-side fields that the constructor, setColors, setBorder and setVisibleSides write.
 * Every inset query copies the top, left, bottom and right values held by EmptyBorder. Those
 * values are 1 on every side until setBorder recomputes them.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.PrintDesignPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

public final class CellBorder extends EmptyBorder {
   /**
    * Per-side colours; a null colour keeps paintBorder from drawing that side even when the side
    * is visible.
    */
   private Color leftColor = null;
   private Color topColor = null;
   private Color rightColor = null;
   private Color bottomColor = null;
   /**
    * Per-side visibility flags, consulted only after setVisibleSides has turned showAll off.
    */
   private boolean showLeft = false;
   private boolean showTop = false;
   private boolean showRight = false;
   private boolean showBottom = false;
   private int topWidth = 1;
   private int leftWidth = 1;
   private int bottomWidth = 1;
   private int rightWidth = 1;
   /**
    * Added to the matching side width to form that side's inset; changed only by a non-blank
    * padding string.
    */
   private int topPadding = 1;
   private int leftPadding = 1;
   private int bottomPadding = 1;
   private int rightPadding = 1;
   private int topStyle = 1;
   private int leftStyle = 1;
   private int bottomStyle = 1;
   private int rightStyle = 1;
   /**
    * While true, every side with a colour is drawn whatever the show flags hold; only
    * setVisibleSides clears it.
    */
   private boolean showAll = true;

   public CellBorder(PrintDesignPane pane, int x, int y, int width, int height, String text, Color borderColor, Color fillColor) {
      super(1, 1, 1, 1);
      this.topWidth = this.leftWidth = this.bottomWidth = this.rightWidth = 1;
      this.leftColor = this.bottomColor = this.rightColor = this.topColor = borderColor;
      // With a null argument setPadding changes nothing, so all four paddings keep their default
      // of 1.
      this.setPadding(null);
   }

   // style 1 is a solid line, any other style leaves a gap in the middle
   private static void fillSide(Graphics graphics, int x, int y, int width, int height, int orientation, int style) {
      if(App.canPaint()) {
         if(style == 1) {
            graphics.fillRect(x, y, width, height);
         } else if(orientation == 0) {
            int half;
            // Example: for width 40, half is 20, so pixels 0 to 14 and 25 to 39 from x are filled,
            // leaving a 10-pixel gap round the centre; the vertical branch does the same along the
            // height.
            graphics.fillRect(x, y, (half = width >> 1) - 5, height);
            graphics.fillRect(x + half + 5, y, half - 5, height);
         } else {
            int half;
            graphics.fillRect(x, y, width, (half = height >> 1) - 5);
            graphics.fillRect(x, y + half + 5, width, half - 5);
         }
      }
   }

   @Override
   public final void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
      // Colour and origin are restored at the end because the Graphics belongs to the caller and
      // is reused after this call.
      Color oldColor = graphics.getColor();
      graphics.translate(x, y);
      if(this.topColor != null && (this.showAll || this.showTop)) {
         graphics.setColor(this.topColor);
         // Sides are drawn top, left, bottom, right, so later sides paint over earlier ones where
         // they meet. With width 100, height 50 and all widths 1, the top covers x 0 to 98 on row
         // 0, and the right side starts at x 99, y 1.
         fillSide(graphics, 0 + this.leftWidth - 1, 0, width - this.rightWidth - this.leftWidth + 1, this.topWidth, 0, this.topStyle);
      }

      if(this.leftColor != null && (this.showAll || this.showLeft)) {
         graphics.setColor(this.leftColor);
         fillSide(graphics, 0, 0 + this.topWidth, this.leftWidth, height - this.bottomWidth, 1, this.leftStyle);
      }

      if(this.bottomColor != null && (this.showAll || this.showBottom)) {
         graphics.setColor(this.bottomColor);
         // The bottom starts at topWidth - 1 and spans width - leftWidth; with widths of 1 that is
         // x 0 to width - 2 on the last row.
         fillSide(graphics, 0 + this.topWidth - 1, height - this.bottomWidth, width - this.leftWidth, this.bottomWidth, 0, this.bottomStyle);
      }

      if(this.rightColor != null && (this.showAll || this.showRight)) {
         graphics.setColor(this.rightColor);
         fillSide(graphics, width - this.rightWidth, 0 + this.topWidth, this.rightWidth, height - this.bottomWidth, 1, this.rightStyle);
      }

      graphics.translate(-x, -y);
      graphics.setColor(oldColor);
   }

   @Override
   public final Insets getBorderInsets(Component component) {
      return this.getBorderInsets();
   }

   @Override
   public final Insets getBorderInsets(Component component, Insets insets) {
      return this.fillInsets(insets);
   }

   @Override
   public final Insets getBorderInsets() {
      Insets insets = this.fillInsets(new Insets(0, 0, 0, 0));
      return insets;
   }

   private Insets fillInsets(Insets insets) {
      insets.left = this.left;
      insets.top = this.top;
      insets.right = this.right;
      insets.bottom = this.bottom;
      return insets;
   }

   /**
    * Replaces all four side colours at once; a null for a side stops that side from being drawn.
    */
   public final void setColors(Color top, Color left, Color bottom, Color right, Color unused) {
      this.topColor = top;
      this.leftColor = left;
      this.bottomColor = bottom;
      this.rightColor = right;
   }

   /**
    * Widths, padding and styles are stored, then each inset becomes width plus padding: top width
    * 2 with padding "3,4,5,6" gives topPadding 4 and a top inset of 6.
    */
   public final void setBorder(int top, int left, int bottom, int right, String padding, String styles) {
      this.topWidth = top;
      this.leftWidth = left;
      this.bottomWidth = bottom;
      this.rightWidth = right;
      this.setPadding(padding);
      // Styles come in left,top,right,bottom order. Fewer than four parts throws
      // ArrayIndexOutOfBoundsException and a non-integer part throws NumberFormatException, after
      // the widths and padding have already changed. A null or empty string resets every side to
      // solid.
      if(styles != null && !styles.isEmpty()) {
         String[] parts = styles.split(",");
         this.leftStyle = Integer.parseInt(parts[0]);
         this.topStyle = Integer.parseInt(parts[1]);
         this.rightStyle = Integer.parseInt(parts[2]);
         this.bottomStyle = Integer.parseInt(parts[3]);
      } else {
         this.leftStyle = 1;
         this.topStyle = 1;
         this.rightStyle = 1;
         this.bottomStyle = 1;
      }

      this.top = this.topWidth + this.topPadding;
      this.left = this.leftWidth + this.leftPadding;
      this.bottom = this.bottomWidth + this.bottomPadding;
      this.right = this.rightWidth + this.rightPadding;
   }

   // padding is given as "left,top,right,bottom"
   private void setPadding(String padding) {
      // A blank or null string keeps the current paddings; otherwise four comma-separated parts
      // are needed or indexing throws.
      if(!StringUtil.isBlankOrNull(padding)) {
         String[] parts = padding.split(",");
         this.leftPadding = VariantConvertor.toInt(parts[0]);
         this.topPadding = VariantConvertor.toInt(parts[1]);
         this.rightPadding = VariantConvertor.toInt(parts[2]);
         this.bottomPadding = VariantConvertor.toInt(parts[3]);
      }

   }

   public final void setVisibleSides(boolean left, boolean top, boolean right, boolean bottom) {
      this.showTop = top;
      this.showLeft = left;
      this.showBottom = bottom;
      this.showRight = right;
      // showAll has no other setter, so from here on only sides flagged true that also have a
      // colour are painted.
      this.showAll = false;
   }
}
