/*
 * Paints the grip area of a grid toolbar: a flat background, a row of embossed dots centred
 * vertically, and a gray border 22 pixels wide. Painting happens only while App.canPaint() is
 * true, and the owner passed in is not kept.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

final class ToolbarGripPainter extends JComponent {
    private final Color backgroundColor = new Color(212, 210, 193);
    private final Color darkColor = new Color(193, 190, 179);
    private final Color lightColor;

    public ToolbarGripPainter(ScrollingBillFormGrid owner) {
        this.lightColor = Color.white;
    }

    @Override
    public final void paint(Graphics g) {
        if (App.canPaint()) {
            int width = this.getWidth();
            int height = this.getHeight();
            Color savedColor = g.getColor();
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, width, height);
            g.setColor(savedColor);
            // Dots are drawn from centerY - 2, so each 3-pixel dot sits about on the middle line.
            int centerY = height >> 1;

            // grip dots: a light square offset by one pixel under a dark one
            for (int i = 2; i < 22; i += 5) {
                g.setColor(this.lightColor);
                g.fillRect(i + 1, centerY - 2 + 1, 3, 3);
                g.setColor(this.darkColor);
                g.fillRect(i, centerY - 2, 3, 3);
            }

            g.setColor(Color.gray);
            // A width of 21 makes the border cover x from 0 to 21, which matches the 22-pixel dot
            // area.
            g.drawRect(0, 0, 21, height - 1);
            g.setColor(savedColor);
        }
    }
}
