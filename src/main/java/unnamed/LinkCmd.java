/*
 * Undoable command on a relation graph. doCmd finds the edge of the given relation type between
 * two nodes and removes it, and undoCmd links that same edge object back. The class implements
 * both IBaseCmd interfaces, so either command framework can run it.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

/**
 * 关系映射
 */
public  class LinkCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd {
    private GraphScrollPane2 owner = null;
    private String sourceKey = null;
    private String targetKey = null;

    protected String relationType = null;
    /**
     * Edge removed by doCmd; undoCmd reuses it, so undoCmd must follow a doCmd.
     */
    private ConnectorEdge link = null;
    
    /**
     * 构造函数
     * @param sourceFormKey 源节点
     * @param targetFormKey 目标节点
     * @param type 关系类型
     */
    public LinkCmd(GraphScrollPane2 graphScrollPane, String sourceFormKey, String targetFormKey, String type) {
        this.owner = graphScrollPane;
        this.sourceKey = sourceFormKey;
        this.targetKey = targetFormKey;
        this.relationType = type;
    }
    
    public boolean doCmd() {
    	GraphManager gm = this.owner.getGraphModel();
    	RoundedBoxNode node = gm.getNode(this.sourceKey);
    	RoundedBoxNode target = gm.getNode(this.targetKey);
    	// The edge is looked up as an input of the source node coming from the target, matched on
    	// relationType.
    	this.link = node.findInput(target, this.relationType);
		gm.removeEdge(this.link);
		this.owner.refreshView();
        return true;
	}

    public boolean undoCmd() {
        GraphManager gm = this.owner.getGraphModel();
        RoundedBoxNode node = gm.getNode(this.sourceKey);
        RoundedBoxNode target = gm.getNode(this.targetKey);
        // false is passed for the fourth argument, and the saved edge is passed to be linked
        // again.
        gm.linkEdge(node, target, this.relationType, false, this.link);
        this.owner.refreshView();
		
        return true;
    }
}
