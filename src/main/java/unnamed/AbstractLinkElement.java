/*
 * Base for diagram links that join a source node to a target node. It reports primary type 1,
 * draws nothing, disallows anchor optimisation and linking to itself, and leaves anchor placement
 * to subclasses through calcAnchor.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Graphics;

public abstract class AbstractLinkElement extends DiagramElement {
    /**
     * Source endpoint. It is private, so subclasses reach it only through getFromNode, while they
     * can read toNode directly.
     */
    private FlowNode fromNode = null;
    protected FlowNode toNode = null;

    public AbstractLinkElement(IElementClientSite site) {
        super(site);
    }

    @Override
    public int getPrimaryType() {
        return 1;
    }

    @Override
    public void draw(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
    }

    public void setFromNode(FlowNode fromNode) {
        this.fromNode = fromNode;
    }

    public FlowNode getFromNode() {
        return this.fromNode;
    }

    public void setToNode(FlowNode toNode) {
        this.toNode = toNode;
    }

    public FlowNode getToNode() {
        return this.toNode;
    }

    public abstract void calcAnchor();

    public void layout() {
    }

    /**
     * Hit testing always reports -1 and leaves result untouched, so a link is never picked by area
     * here.
     */
    public int hitTestArea(int x, int y, ValueHolder result) {
        return -1;
    }

    @Override
    public boolean isNeedOptAnchor() {
        return false;
    }

    @Override
    public boolean isLinkable() {
        return false;
    }
}
