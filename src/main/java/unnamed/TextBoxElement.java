/*
 * Draws a swim-lane element as a filled, bordered box, headerSize wide and height tall. The
 * caption is centred in it, and the in-place editor gets the same rectangle.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

public final class TextBoxElement extends SwimLineElement {
   public TextBoxElement(IElementClientSite site) {
      super(site);
   }

   @Override
   public final int getSecondrayType() {
      // Reports type code 15 for this element.
      return 15;
   }

   @Override
   protected final void drawBody(Graphics2D graphics, boolean selected, int left, int top) {
      left += this.x;
      top += this.y;
      // Antialiasing is switched off while drawing and switched on at the end, whatever it was
      // before.
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      // The bounds are stored on the element, offset by its own x and y plus the given origin.
      this.bounds = new Rectangle(left, top, this.headerSize, this.height);
      Color oldColor = graphics.getColor();
      graphics.setColor(laneFillColor);
      graphics.fill(this.bounds);
      graphics.setColor(borderColor2);
      graphics.draw(this.bounds);
      if (this.caption != null && !this.caption.isEmpty()) {
         Font font = graphics.getFont();
         if (selected) {
            graphics.setColor(Color.BLUE);
         } else {
            graphics.setColor(defaultColor);
         }

         FontRenderContext context = graphics.getFontRenderContext();
         TextLayout layout = new TextLayout(this.caption, font, context);
         // centre the caption inside the box
         float textX = (float)left;
         float textY = (float)top;
         // For example, in a box 100 by 40 with a text ascent of 12 and advance of 60, the
         // baseline is top plus 26 and the text starts at left plus 20.
         textY += ((float)this.bounds.height + layout.getAscent()) / 2.0F;
         layout.draw(graphics, textX + ((float)this.bounds.width - layout.getAdvance()) / 2.0F, textY);
      }

      graphics.setColor(oldColor);
      graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
   }

   @Override
   public final void prepareInplaceEditorRect(Rectangle rectangle, int offsetX, int offsetY) {
      // Same rectangle as the drawn box, but placed with the given offsets instead of the drawing
      // origin.
      rectangle.setBounds(this.x + offsetX, this.y + offsetY, this.headerSize, this.height);
   }
}
