/*
 * Draws and hit-tests a swim-lane container in the workflow diagram, leaving only the header band
 * to subclasses. draw paints the lane body and border, calls drawBody for the header, then paints
 * the selection frame. drawBody records the header rectangle in titleBounds, which hitTitleTest
 * later reads. Lanes are set up as not linkable, not in-place editable and without anchor points,
 * and each starts with an empty participator collection property.
 */
package com.vellelia.myerp.workflow.element.commonnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.workflow.element.GroupingFlag;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

import unnamed.FlowNode;

public abstract class BaseSwimLineNode extends FlowNode {
    /**
     * Header rectangle in screen coordinates, draw offsets included. It stays null until drawBody
     * runs, so hitTitleTest needs at least one draw first.
     */
    protected Rectangle titleBounds = null;
    /**
     * Thickness of the header band in pixels: its width in the horizontal lane and its height in
     * the vertical one.
     */
    protected int headerSize = 30;
    protected static final Color textColor2 = Color.black;

    public BaseSwimLineNode(IElementClientSite site) {
        super(site);
        // Every lane gets its own new ParticipatorCollection, so lanes never share one instance.
        initProperties(new Object[][] {
            { "participatorCollection", new ParticipatorCollection() }
        });
    }

    @Override
    public boolean isSystemElement() {
        return false;
    }

    @Override
    public boolean isSwimLine() {
        return true;
    }

    @Override
    public int getSecondrayType() {
        // The horizontal lane returns this same value; the vertical lane overrides it.
        return 15;
    }

    @Override
    public boolean isInplaceEditable() {
        return false;
    }

    @Override
    public int getGroupingFlag() {
        return GroupingFlag.SwimLine;
    }
    
    @Override
    public boolean isNeedOptAnchor() {
        return false;
    }
    
    @Override
    public boolean isLinkable() {
        return false;
    }

    @Override
    public void draw(Graphics g, boolean select, boolean isHoted, IElementDrawAspect drawAspect, int offsetx, int offsety) {
        // The inherited drawing runs first, so everything below paints over it.
        super.draw(g, select, isHoted, drawAspect, offsetx, offsety);
        Graphics2D gd = (Graphics2D) g;
        int lx = x + offsetx;
        int ly = y + offsety;
        Color c = gd.getColor();
        if (select) {
            gd.setColor(ColorUtil.parseColor("f4,fb,ff"));
        } else {
            gd.setColor(Color.WHITE);
        }
        gd.fillRect(lx, ly, width, height);
        if (select) {
            gd.setColor(ColorUtil.parseColor("9a,d9,ff"));
        } else {
            gd.setColor(ColorUtil.parseColor("a4,a4,a4"));
        }
        // drawRect spans width+1 by height+1 pixels, so the border lies just outside the fill on
        // the right and bottom edges.
        gd.drawRect(lx, ly, width, height);
        // Puts back the caller's color before the header is painted; drawBody in turn saves and
        // restores whatever color it finds.
        gd.setColor(c);
        // The header is painted after the body so it sits on top of it, and the selection frame
        // comes last so the header cannot cover it.
        drawBody(gd, select, offsetx, offsety);

        drawSelectFrame(gd, select, isHoted, drawAspect, offsetx, offsety);
    }

    @Override
    public void drawHover(Graphics g, boolean frm, IElementDrawAspect drawAspect, int offsetx, int offsety) {
        Graphics2D gd = (Graphics2D) g;
        Color bc = g.getColor();
        int x0 = x + offsetx;
        int y0 = y + offsety;
        int w0 = width;
        int h0 = height;
        // Grows the outline by 2 pixels on each side: a lane at (10,10) sized 100x50 gets a hover
        // frame at (8,8) sized 104x54.
        x0 -= 2;
        y0 -= 2;
        w0 += 4;
        h0 += 4;
        g.setColor(selectColor);
        Stroke stroke = gd.getStroke();
        // A fixed 1-pixel stroke is used, and the previous stroke and color are put back
        // afterwards.
        gd.setStroke(new BasicStroke(1.0F));
        gd.drawRect(x0, y0, w0, h0);
        gd.setStroke(stroke);
        gd.setColor(bc);
    }

    /**
     * Must paint the header band and assign titleBounds, which hitTitleTest depends on.
     */
    protected abstract void drawBody(Graphics2D gd, boolean select, int offsetx, int offsety);

    // 8: the point lies on the title bar, -1: no hit
    public int hitTitleTest(Point p) {
        // titleBounds includes the draw offsets, so p must be in the same offset coordinates used
        // at the last draw.
        if (titleBounds.contains(p)) {
            return 8;
        }
        return -1;
    }
}
