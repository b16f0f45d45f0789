/*
 * Abstract base for swimlane graph elements: draw paints the white lane rectangle with its border,
 * hands drawing of the content to the subclass through drawBody and then draws selection handles,
 * while drawHover outlines the lane. The remaining overrides fix its behaviour flags: a linkable
 * swimline, not edited in place, not a system element, needing no optional anchor.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

public abstract class SwimLineElement extends FlowNode {
    protected Rectangle bounds = null;
    protected int headerSize = 50;
    protected static final Color borderColor2 = new Color(3, 104, 154);
    protected static final Color defaultColor = Color.black;
    protected static final Color laneFillColor = new Color(225, 225, 255);

    public SwimLineElement(IElementClientSite parent) {
        super(parent);
    }

    @Override
    public int getSecondrayType() {
        return 15; //for swimlane
    }

    @Override
    public boolean isInplaceEditable() {
        return false;
    }

    @Override
    public boolean isSwimLine() {
        return true;
    }

    @Override
    public boolean isSystemElement() {
        return false;
    }
    
    @Override
    public void draw(Graphics g, boolean selected, boolean focused, IElementDrawAspect iDrawAspect, int xAdj, int yAdj) {
        // Whatever super.draw paints inside the bounds is then covered by the white fill.
        super.draw(g, selected, focused, iDrawAspect, xAdj, yAdj);

        Graphics2D g2D = (Graphics2D) g;

        // Drawing positions are the model position shifted by the view offsets; the same sum
        // places the selection handles.
        int x = this.x + xAdj;
        int y = this.y + yAdj;

        Color oldColor = g2D.getColor();

        g2D.setColor(Color.WHITE);
        g2D.fillRect(x, y, width, height);
        
        g2D.setColor(SwimLineElement.borderColor2);
        g2D.drawRect(x, y, width, height);
        // The caller's colour is restored before drawBody, so subclasses start from it.
        g2D.setColor(oldColor);

        drawBody(g2D, selected, xAdj, yAdj);

        if (selected) {
            SelectionHandles rectTracker = iDrawAspect.getRectTracker();
            rectTracker.updateHandles(this.x + xAdj, this.y + yAdj, this.width, this.height);
            iDrawAspect.getComponent();
            rectTracker.paint(g2D, selected, focused);
        }
    }
    
    @Override
    public void drawHover(Graphics g, boolean activated, IElementDrawAspect aspect, int xAdj, int yAdj) {
        Graphics2D g2D = (Graphics2D) g;
        Color oldColor = g.getColor();

        int x = this.x + xAdj;
        int y = this.y + yAdj;
        int w = this.width;
        int h = this.height;
        
        // The outline sits two pixels outside the lane on each side: at x 10 and width 100 it
        // spans 8 to 112, clear of the border drawn by draw.
        x -= 2;
        y -= 2;
        w += 4;
        h += 4;

        g.setColor(selectColor);
        Stroke oldStroke = g2D.getStroke();
        g2D.setStroke(new BasicStroke(2.0f));
        g2D.drawRect(x, y, w, h);
        // Stroke and colour are put back so later painting on the shared Graphics is unaffected.
        g2D.setStroke(oldStroke);
        
        g2D.setColor(oldColor);
    }    

    /**
     * Receives the unshifted offsets and must add them to x and y itself, as draw does.
     */
    protected abstract void drawBody(Graphics2D g2, boolean selected, int offsetX, int offsetY);

    @Override
    public int getGroupingFlag() {
        return 0;
    }

    @Override
    public boolean isNeedOptAnchor() {
        return false;
    }

    @Override
    public boolean isLinkable() {
        return true;
    }

}
