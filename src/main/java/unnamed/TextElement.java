/*
 * Swim-lane element that draws only a header strip: a filled, outlined rectangle of the element's
 * width and header height, with its caption centred and blue while selected.
 * prepareInplaceEditorRect gives the same rectangle, so an in-place editor covers the caption.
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

public final class TextElement extends SwimLineElement
{

    protected final void drawBody(Graphics2D g2d, boolean selected,
        int offsetX, int offsetY)
    {
        int startX = this.x + offsetX;
        int startY = this.y + offsetY;
        g2d
            .setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        // bounds is replaced on every draw with the header strip at the offset position.
        this.bounds = new Rectangle(startX, startY, this.width,
            this.headerSize);

        Color oldColor = g2d.getColor();
        g2d.setColor(this.laneFillColor);
        g2d.fill(this.bounds);

        g2d.setColor(this.borderColor2);
        g2d.draw(this.bounds);

        // A null or empty caption draws only the box.
        if (!(this.caption == null || this.caption.isEmpty()))
        {
            Font defaultFont = g2d.getFont();

            if (selected)
            {
                g2d.setColor(Color.BLUE);
            }
            else
            {
                g2d.setColor(defaultColor);
            }

            FontRenderContext context = g2d.getFontRenderContext();

            TextLayout layout = new TextLayout(this.caption, defaultFont,
                context);
            float x = startX;
            float y = startY;

            // The baseline sits (height + ascent) / 2 below the top, computed in float because
            // ascent is a float: height 30 and ascent 12 give 21. Width 100 and advance 40 give a
            // left margin of 30.
            y += ((bounds.height + layout.getAscent()) / 2);

            x += ((bounds.width - layout.getAdvance()) / 2);

            layout.draw(g2d, x, y);


        }

        // The colour is put back and antialiasing is switched on.
        g2d.setColor(oldColor);
        g2d
            .setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
    }

    public TextElement(IElementClientSite site)
    {
        super(site);
    }

    public final int getSecondrayType()
    {
        return 16;
    }

    final public void prepareInplaceEditorRect(Rectangle rect,int offsetX,int offsetY)
    {
       rect.setBounds(this.x + offsetX,this.y + offsetY,this.width,this.headerSize);
    }
    
}
