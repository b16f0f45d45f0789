/*
 * A left-aligned, non-opaque button with a hand cursor that paints its own border and text,
 * underlined by default, and a dotted focus rectangle; it paints nothing while App.canPaint() is
 * false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.ButtonModel;
import javax.swing.SwingConstants;

import sun.swing.SwingUtilities2;

public class UnderlineButton extends JYIGOButton {
   public boolean underlineText = true;

   public UnderlineButton() {
      this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      this.setOpaque(false);
      this.setHorizontalAlignment(SwingConstants.LEFT);
   }

   @Override
   public void paint(Graphics graphics) {
      if (App.canPaint()) {
         int w = this.getWidth();
         int h = this.getHeight();
         Color savedForeground = graphics.getColor();
         // Only the border comes from the superclass; the text and the focus rectangle are drawn
         // by this method.
         super.paintBorder(graphics);
         Graphics2D g = (Graphics2D)graphics;
         String text = this.getText();
         graphics.setColor(this.getForeground());
         FontMetrics fm = SwingUtilities2.getFontMetrics(this, graphics);
         // The text sits 3 px in, with its baseline at 3 plus the ascent. A press shifts it 1 px
         // right and down, so an ascent of 12 gives (3,15) or, when pressed, (4,16).
         int x = 3;
         int y = 3 + fm.getAscent();
         ButtonModel model;
         if ((model = this.getModel()).isPressed()) {
            ++x;
            ++y;
         }

         if (this.underlineText) {
            // In underline mode, null or empty text draws nothing.
            if (text != null && !text.isEmpty()) {
               Font f = this.getFont();
               AttributedString attributedText;
               (attributedText = new AttributedString(text)).addAttribute(TextAttribute.FONT, f);
               attributedText.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 0, text.length());
               g.drawString(attributedText.getIterator(), x, y);
            }
         } else {
            graphics.drawString(text, x, y);
         }

         // The colour is restored before the focus rectangle, so the rectangle uses the caller's
         // original colour.
         graphics.setColor(savedForeground);
         if (this.isFocusOwner()) {
            // A 1 px on, 1 px off dash gives the dotted focus outline.
            BasicStroke dashStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{1.0F, 1.0F}, 0.0F);
            Stroke savedStroke = g.getStroke();
            g.setStroke(dashStroke);
            g.drawRect(0, 0, w - 1, h - 1);
            g.setStroke(savedStroke);
         }

      }
   }
}
