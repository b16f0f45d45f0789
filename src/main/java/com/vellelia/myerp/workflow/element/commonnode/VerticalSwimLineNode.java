/*
 * Paints a lane whose header is a horizontal band of headerSize pixels across its top. The band
 * sits one pixel inside the lane border and is filled with a top-to-bottom gradient chosen by
 * selection state, with no outline of its own. The caption is drawn in bold 12-point type in the
 * current font's family, centred in the band. The in-place editor rectangle covers the top band.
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

public class VerticalSwimLineNode extends BaseSwimLineNode {

    public VerticalSwimLineNode(IElementClientSite site) {
        super(site);
    }

    @Override
    public int getSecondrayType() {
        // The horizontal lane and the base class return 15 instead.
        return 16;
    }

    @Override
    protected final void drawBody(Graphics2D gd, boolean select, int offsetx, int offsety) {
        int lx = x + offsetx;
        int ly = y + offsety;
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Starts one pixel in from the top-left corner and is one pixel narrower and shorter, so
        // the border drawn by draw stays visible: width 200 and headerSize 30 give (lx+1, ly+1,
        // 199, 29).
        titleBounds = new Rectangle(lx + 1, ly + 1, width - 1, headerSize - 1);
        Color c = gd.getColor();
        GradientPaint paint;
        if (select) {
            // Cyclic gradient runs from the top centre to the bottom centre of the band.
            paint = new GradientPaint(titleBounds.x + titleBounds.width / 2, titleBounds.y, ColorUtil.parseColor("d2,e5,ff"), titleBounds.x + titleBounds.width / 2,
                    titleBounds.y + titleBounds.height, ColorUtil.parseColor("c1,d7,f3"), true);
        }
        else {
            paint = new GradientPaint(titleBounds.x + titleBounds.width / 2, titleBounds.y, ColorUtil.parseColor("f3,f3,f3"), titleBounds.x + titleBounds.width / 2,
                    titleBounds.y + titleBounds.height, ColorUtil.parseColor("e0,e0,e0"), true);
        }
        gd.setPaint(paint);
        gd.fill(titleBounds);
        if (caption != null && !caption.isEmpty()) {
            Font oldFont = gd.getFont();
            // The original font is restored right after the caption is drawn, so later painting
            // keeps the caller's font.
            Font newFont = new Font(oldFont.getName(), Font.BOLD, 12);
            gd.setFont(newFont);
            gd.setColor(textColor2);
            FontRenderContext context = gd.getFontRenderContext();
            TextLayout layout = new TextLayout(caption, newFont, context);
            // centre the caption inside the title bar
            layout.draw(gd, x + offsetx + (titleBounds.width - layout.getAdvance()) / 2.0F, y + offsety + (titleBounds.height + layout.getAscent()) / 2.0F);
            gd.setFont(oldFont);
        }
        gd.setColor(c);
        // Anti-aliasing is forced on on exit, whatever state it had on entry.
        gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    @Override
    public void prepareInplaceEditorRect(Rectangle rect, int offsetx, int offsety) {
        int lx = x + offsetx;
        int ly = y + offsety;
        // The editor starts at the lane corner without the inset, so it is one pixel larger each
        // way than titleBounds.
        rect.setBounds(lx, ly, width, headerSize);
    }

}
