/*
 * Draws a flat toolbar button for a ToolGroup, taking every color and the style flag from the
 * owning toolGroup and the selection index from group. paint replaces the default button painting
 * with a vertical gradient fill, an optional outline and left-aligned text. In style 1, the button
 * whose index equals the group's selectedIndex gets the pane-to-fill gradient and every other
 * button gets white to border. Other styles always use white to border and draw a one-pixel
 * rectangle around the button.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.IMouseEvent;
import com.vellelia.myerp.billform.common.ToolGroup;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

public final class ToolGroupButton extends JYIGOButton {
    /**
     * Position of this button within the group; compared with group.selectedIndex to pick the
     * selected look.
     */
    public int index = -1;

    IMouseEvent mouseEvent = null;
    private ToolGroup group = null;
    private ToolGroup toolGroup;

    public ToolGroupButton(ToolGroup toolGroup, ToolGroup group, String text, int index, IMouseEvent mouseEvent) {
        super(text);
        this.toolGroup = toolGroup;
        this.group = group;
        this.index = index;
        this.setOpaque(false);
        this.setBorder(null);
        this.mouseEvent = mouseEvent;
    }

    @Override
    public final void paint(Graphics graphics) {
        // When the application reports it cannot paint, nothing is drawn, not even the border.
        if (App.canPaint()) {
            super.paintBorder(graphics);
            int width = this.getWidth();
            int height = this.getHeight();
            Color oldColor = graphics.getColor();
            Graphics2D g2d = (Graphics2D)graphics;
            GradientPaint paint;
            if (this.toolGroup.style == 1) {
                if (this.index == this.group.selectedIndex) {
                    paint = new GradientPaint(0.0F, 0.0F, this.toolGroup.paneColor, 0.0F, (float)height, this.toolGroup.fillColor, false);
                } else {
                    paint = new GradientPaint(0.0F, 0.0F, this.toolGroup.whiteColor, 0.0F, (float)height, this.toolGroup.borderColor, false);
                }
            } else {
                paint = new GradientPaint(0.0F, 0.0F, this.toolGroup.whiteColor, 0.0F, (float)height, this.toolGroup.borderColor, false);
            }

            g2d.setPaint(paint);
            g2d.fillRect(0, 0, width, height);
            if (this.toolGroup.style == 1 && this.index == this.group.selectedIndex) {
                graphics.setColor(this.toolGroup.titleColor);
            } else {
                graphics.setColor(Color.LIGHT_GRAY);
            }

            // The outline is drawn in light gray for non-1 styles; in style 1 the chosen color is
            // reset before anything else is drawn with it.
            if (this.toolGroup.style != 1) {
                graphics.drawRect(0, 0, width - 1, height - 1);
            }

            graphics.setColor(oldColor);
            String text = this.getText();
            // TextLayout throws on empty text, so a button with no text draws no text.
            if (text == null || text.isEmpty()) {
                return;
            }
            FontRenderContext renderContext = g2d.getFontRenderContext();
            TextLayout layout = new TextLayout(text, this.getFont(), renderContext);
            // Text starts 5 pixels from the left and its baseline sits at (height + ascent) / 2.
            // For a 24-pixel button with ascent 12, that is 18, which centers the ascent part
            // vertically.
            layout.draw(g2d, 5.0F, ((float)height + layout.getAscent()) / 2.0F);
        }
    }
}
