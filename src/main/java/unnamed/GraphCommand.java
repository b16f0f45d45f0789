/*
 * An undoable command that links a source node to a target node in a graph model. Subclasses
 * supply the link record and, when no target was given, a new target node.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.exgraph.base.IGraphClientSite;

public abstract class GraphCommand
implements IBaseCmd {
    protected GraphScrollPane graph = null;
    protected IGraphClientSite site = null;
    protected FlowNode source = null;
    protected FlowNode target = null;
    protected int sourceIndex = -1;
    protected int targetIndex = -1;
    protected int targetPort = -1;
    private AbstractLinkElement undoRecord = null;
    private boolean createdTarget = false;

    public GraphCommand(IGraphClientSite site, GraphScrollPane graph, FlowNode source, FlowNode target, int sourceIndex, int targetIndex, int targetPort) {
        this.site = site;
        this.graph = graph;
        this.source = source;
        this.target = target;
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
        this.targetPort = targetPort;
    }

    protected abstract FlowNode createTarget();

    protected abstract AbstractLinkElement createRecord();

    /**
     * The record is created before any target. The key is set after connecting and is the source
     * key followed by the target key.
     */
    @Override
    public boolean doCmd() {
        GraphModel graphModel = this.graph.getModel();
        AbstractLinkElement abstractLinkElement = this.createRecord();
        if (this.target == null) {
            this.target = this.createTarget();
            this.createdTarget = true;
        }
        graphModel.connect(this.source, this.target, abstractLinkElement);
        abstractLinkElement.setKey(this.source.getKey() + this.target.getKey());
        // Kept so that undo removes exactly the link this run added.
        this.undoRecord = abstractLinkElement;
        this.graph.refresh();
        return true;
    }

    @Override
    public boolean undoCmd() {
        GraphModel graphModel = this.graph.getModel();
        graphModel.removeLink(this.undoRecord);
        // A target node is removed only if this command created it. The flag is then cleared and
        // the target nulled, so a repeated doCmd creates a fresh one.
        if (this.createdTarget) {
            graphModel.removeNode(this.target);
            this.target = null;
            this.createdTarget = false;
        }
        this.graph.refresh();
        return true;
    }
}
