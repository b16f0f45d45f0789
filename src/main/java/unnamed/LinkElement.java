/*
 * A diagram link between two flow nodes that hands geometry, hit testing and painting to an
 * ILinkLine, plus a small popup LineShapeElement menu beside the line. calcAnchor lets the line
 * compute its anchors from the nodes and then copies the line's bounds into this element. draw
 * paints the line grey, or in the highlight colour when the link is highlighted, selected or
 * hovered. A TransitionFunctionType property is mapped to a number, which is kept here and also
 * pushed to the current line.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;

public class LinkElement extends AbstractLinkElement {
    private String description = "";
    /**
     * 0 for normal route, 1 for signal route and 2 for link. It is kept so a line set later
     * through setRootLine receives the same type.
     */
    private int transitionType = 0;
    private LineShapeElement menu;
    private ILinkLine rootLine;

    private boolean highlighted;

    private static Color normalColor = new Color(127, 127, 127);
    private static Color highlightColor = ColorUtil.parseColor("00,f0,ff");

    /**
     * The menu is shown by showMenu. It is hidden by hideMenu, or by any draw in which the link is
     * neither highlighted, selected nor hovered.
     */
    private boolean menuVisible = false;

    public void setDescription(String description) {
        // The value goes through setPropertyValue so the superclass also records the description.
        setPropertyValue("description", description);
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public void setPropertyValue(String name, Object value) {
        if (name.equals("description")) {
            this.description = (String) value;
        } else if (name.equals("TransitionFunctionType")) {
            String type;
            // Matching ignores case. An unknown name leaves the type unchanged, but the property
            // is still passed on to the superclass.
            if ((type = (String) value).equalsIgnoreCase("normalroute")) {
                this.rootLine.setTransitionFunctionType(0);
                this.transitionType = 0;
            } else if (type.equalsIgnoreCase("signalroute")) {
                this.rootLine.setTransitionFunctionType(1);
                this.transitionType = 1;
            } else if (type.equalsIgnoreCase("link")) {
                this.rootLine.setTransitionFunctionType(2);
                this.transitionType = 2;
            }
        }
        super.setPropertyValue(name, value);
    }

    public LinkElement(IElementClientSite site) {
        super(site);
        // Starts with a default LinkLine so the getters and drawing have a line before setRootLine
        // is called. The menu's parent is this link.
        this.rootLine = new LinkLine();
        this.menu = new LineShapeElement(site);
        this.menu.setParent(this);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setRootLine(ILinkLine rootLine) {
        // The new line receives the current type before it replaces the old one, so the type
        // survives the swap.
        rootLine.setTransitionFunctionType(this.transitionType);
        this.rootLine = rootLine;
    }

    public void hideMenu() {
        this.menuVisible = false;
    }

    public void showMenu(int x, int y) {
        // Places the menu a quarter of its width to the right of x, centred vertically on y. The
        // first setY is overwritten. For example, width 40 and height 20 at (100,50) give
        // (110,40).
        this.menu.setX(x + this.menu.getWidth() / 4);
        this.menu.setY(y);
        this.menu.setY(y - this.menu.getHeight() / 2);
        this.menuVisible = true;
    }

    public void drawLineChangleMenu(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
        if (this.menuVisible) {
            this.menu.draw(graphics, selected, focused, aspect, offsetX, offsetY);
        }
    }

    @Override
    public DiagramElement hitTest(int x, int y, int offsetX, int offsetY) {
        DiagramElement diagramElement = null;
        if (this.menuVisible) {
            // Only the menu can be returned here. A hit on one of the menu's children wins;
            // otherwise a point inside the menu returns the menu itself. A hidden menu, or a point
            // on the line alone, gives null.
            if ((diagramElement = this.menu.hitTest(x, y, offsetX, offsetY)) == null && this.menu.ptInElement(x, y, offsetX, offsetY)) {
                diagramElement = this.menu;
            }
        }
        return diagramElement;
    }

    @Override
    public void draw(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
        // The caller's colour is saved and restored so this link's colour doesn't carry over into
        // later drawing.
        Color color = graphics.getColor();

        if (this.highlighted || selected || this == DiagramElement.hoverElement) {
            graphics.setColor(highlightColor);
        } else {
            this.menuVisible = false;

            graphics.setColor(normalColor);
        }

        this.rootLine.draw(graphics, selected, focused, aspect, this.description);

        graphics.setColor(color);
    }

    public ILinkLine getRootLine() {
        return this.rootLine;
    }

    @Override
    public void calcAnchor() {
        FlowNode fromNode = getFromNode();
        FlowNode toNode = getToNode();
        this.rootLine.calcAnchor(fromNode, toNode);
        // The element's bounds follow the line: width is the line's right minus its left, and
        // height is its bottom minus its top.
        this.x = this.rootLine.getLeft();
        this.y = this.rootLine.getTop();
        this.width = this.rootLine.getRight() - this.x;
        this.height = this.rootLine.getBottom() - this.y;
    }

    @Override
    public boolean ptInElement(int x, int y, int offsetX, int offsetY) {
        return this.rootLine.ptInLine(x, y);
    }

    @Override
    public int hitTestArea(int x, int y, ValueHolder holder) {
        int area;
        // a hit on the line menu counts as area 3
        if ((area = this.rootLine.hitTestArea(x, y, holder)) == -1 &&
                this.menu.hitTest(x, y, 0, 0) != null) {
            area = 3;
        }
        return area;
    }

    @Override
    public void layout() {
        // Layout only recomputes the anchors and the bounds derived from them.
        calcAnchor();
    }

    @Override
    public void drawHover(Graphics graphics, boolean selected, IElementDrawAspect aspect, int offsetX, int offsetY) {
    }

    @Override
    public int getBottom() {
        return this.rootLine.getBottom();
    }

    @Override
    public int getRight() {
        return this.rootLine.getRight();
    }

    @Override
    public int getSecondrayType() {
        return 0;
    }

    @Override
    public boolean isSystemElement() {
        return false;
    }

    public String getFacadeInfo() {
        return "";
    }

    @Override
    public boolean isInplaceEditable() {
        return true;
    }

    @Override
    public int getGroupingFlag() {
        return 0;
    }
}
