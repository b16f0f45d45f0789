/*
 * Command that moves one end of a link to another node. isFromSide chooses the source end, which
 * uses output links, or the target end, which uses input links. doCmd detaches the link from the
 * old node first, because getFromNode and getToNode read the current end. It then attaches the
 * link to the new node, re-lays it out and refreshes the owner.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public final class LinkReconnectCmd implements IBaseCmd {
  private unnamed.GraphScrollPane owner = null;
  private unnamed.LinkElement link = null;
  private unnamed.FlowNode node = null;
  private boolean isFromSide = false;
  public LinkReconnectCmd(unnamed.GraphScrollPane owner, unnamed.LinkElement link, unnamed.FlowNode node, boolean isFromSide) {
    this.owner = owner;
    this.link = link;
    this.node = node;
    this.isFromSide = isFromSide;
  }
  @Override
  public final boolean doCmd() {
    if(isFromSide) {
      FlowNode fromNode = link.getFromNode();
      fromNode.removeOutputLink(link);
      link.setFromNode(node);
      node.addOutputLink(link);
      // Layout runs only after the endpoint and both nodes' link lists are updated.
      link.layout();
    }else{
      // to side 连接到节点
      FlowNode toNode = link.getToNode();
      toNode.removeInputLink(link);
      link.setToNode(node);
      // The target side registers the link through addInputLine, whereas the source side uses
      // addOutputLink.
      node.addInputLine(link);
      link.layout();
    }
    owner.refresh();
    return true;
  }
  @Override
  public final boolean undoCmd() {
    owner.refresh();
    return true;
  }
}
