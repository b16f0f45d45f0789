/*
 * Paints a lane whose header is a vertical band of headerSize pixels along its left edge, spanning
 * the full lane height. The band gets a top-to-bottom gradient chosen by selection state, an
 * outline, and the caption centred in it. The in-place editor rectangle is set to the same band.
 */
package com.vellelia.myerp.workflow.element.commonnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

public class HorizontalSwimLineNode extends BaseSwimLineNode {

    public HorizontalSwimLineNode(IElementClientSite site) {
        super(site);
    }

    @Override
    public int getSecondrayType() {
        return 15;
    }

    @Override
    protected final void drawBody(Graphics2D gd, boolean select, int offsetx, int offsety) {
        final int lx = x + offsetx;
        final int ly = y + offsety;
        // Anti-aliasing is off while the band and caption are drawn, and it is switched on at the
        // end whatever it was before.
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Recomputed on every paint, so hit tests follow the position and size from the last draw.
        titleBounds = new Rectangle(lx, ly, headerSize, height);
        Color c = gd.getColor();
        GradientPaint paint;
        if (select) {
            // Cyclic gradient from the top centre to the bottom centre of the band, so the color
            // changes only vertically.
            paint = new GradientPaint(titleBounds.x + titleBounds.width / 2, titleBounds.y, ColorUtil.parseColor("d2,e5,ff"), titleBounds.x + titleBounds.width / 2,
                    titleBounds.y + titleBounds.height, ColorUtil.parseColor("c1,d7,f3"), true);
        }
        else {
            paint = new GradientPaint(titleBounds.x + titleBounds.width / 2, titleBounds.y, ColorUtil.parseColor("f3,f3,f3"), titleBounds.x + titleBounds.width / 2,
                    titleBounds.y + titleBounds.height, ColorUtil.parseColor("e0,e0,e0"), true);
        }
        gd.setPaint(paint);
        gd.fill(titleBounds);
        if (select) {
            gd.setColor(ColorUtil.parseColor("9a,d9,ff"));
        }
        else {
            gd.setColor(ColorUtil.parseColor("a4,a4,a4"));
        }
        gd.draw(titleBounds);
        // Null or empty captions skip text layout, since TextLayout rejects an empty string.
        if (caption != null && !caption.isEmpty()) {
            Font font = gd.getFont();
            gd.setColor(textColor2);
            FontRenderContext context = gd.getFontRenderContext();
            TextLayout layout = new TextLayout(caption, font, context);
            // centre the caption inside the title bar
            layout.draw(gd, x + offsetx + (titleBounds.width - layout.getAdvance()) / 2.0F, y + offsety + (titleBounds.height + layout.getAscent()) / 2.0F);
        }
        // Restores the saved color; setColor also replaces the gradient as the current paint.
        gd.setColor(c);
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    @Override
    public void prepareInplaceEditorRect(Rectangle r, int offsetx, int offsety) {
        int lx = x + offsetx;
        int ly = y + offsety;
        // The editor covers exactly the header band, matching titleBounds.
        r.setBounds(lx, ly, headerSize, height);
    }

}
