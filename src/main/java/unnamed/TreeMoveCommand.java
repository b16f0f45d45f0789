/*
 * Undoable command that removes a node from a graph model. doCmd records the node's incoming and
 * outgoing edges as BillCommandItem entries keyed by the neighbour's text, with any split points,
 * then removes the node and its edges. undoCmd adds the same node back and relinks each recorded
 * edge. undoCmd reads rootNode and both lists, so doCmd must run first.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 删除视图节点及其连线的命令实现，支持撤销。
 */
public class TreeMoveCommand implements IBaseCmd {

	/**
	 * 视图容器对象引用
	 */
	private GraphScrollPane2 context = null;
	/**
	 * 节点KEY值对象
	 */
	protected String nodeKey = null;
	/**
	 * Undo操作上下文，节点的入流连线
	 */
	private LinkedList addedLinks = null;
	/**
	 * Undo操作上下文，节点的出流连线
	 */
	protected LinkedList removedLinks = null;
	/**
	 * Undo操作上下文，被删除的节点
	 */
	private RoundedBoxNode rootNode = null;

	/**
	 * 构造函数。
	 * 
	 * @param aContext
	 *            上下文对象。
	 * @param aKey
	 *            节点KEY值的内部对象。
	 */
	public TreeMoveCommand(final GraphScrollPane2 aContext, final String aKey) {
		this.context = aContext;
		this.nodeKey = aKey;
	}

	/**
	 * 执行命令方法。
	 * 
	 * @see com.vellelia.myerp.uicontroldesign.base.IBaseCmd#doCmd()
	 */
	@Override
	public boolean doCmd() {
		final GraphManager udo = this.context.getGraphModel();
		RoundedBoxNode sourceNode = udo.getNode(this.nodeKey);
		// 创建Undo节点链表对象
		this.addedLinks = new LinkedList();
		this.removedLinks = new LinkedList();
		Iterator it = null;
		ConnectorEdge edge = null;
		BillCommandItem item = null;
		RoundedBoxNode targetNode = null;

		/*
		 * 获取源节点入流信息，创建新的命令节点对象。
		 */
		it = sourceNode.inputIterator();
		if (it != null) {
			RoundedBoxNode targetNode2 = null;
			while(it.hasNext()){
				edge = (ConnectorEdge) it.next();
				// Edges whose other end is the node itself are skipped, so they go into neither
				// list.
				if ((targetNode2 = edge.getSource()) != sourceNode) {
					boolean hasSplit = false;
					int splitX = -1;
					int splitY = -1;
					ArrowConnector route = edge.getRoute();
					// A split point is recorded only when the route has children; otherwise -1
					// values are stored and never applied.
					if (hasSplit = route.hasChildren()) {
						splitX = route.getSplitX();
						splitY = route.getSplitY();
					}
					item = new BillCommandItem((targetNode2).getText(), this.nodeKey, edge, hasSplit, splitX, splitY);
					this.addedLinks.add(item);
				}
			}
		}

		/*
		 * 获取源节点出流信息，创建新的命令节点对象。
		 */
		it = sourceNode.outputIterator();
		if (it != null) {
			while(it.hasNext()){
				edge = (ConnectorEdge) it.next();
				if ((targetNode = edge.getTarget()) != sourceNode) {
					boolean hasSplit = false;
					int splitX = -1;
					int splitY = -1;
					final ArrowConnector route = edge.getRoute();
					if (hasSplit = route.hasChildren()) {
						splitX = route.getSplitX();
						splitY = route.getSplitY();
					}
					item = new BillCommandItem(this.nodeKey, (targetNode).getText(), edge, hasSplit, splitX, splitY);
					this.removedLinks.add(item);
				}
			}
		}

		/*
		 * 删除源节点和他的入流信息以及出流信息。
		 */
		udo.removeNodeAndEdges(sourceNode);
		// The removed node object is kept, so undo puts back the same instance.
		this.rootNode = sourceNode;
		this.context.refreshView();
		return true;
	}

	/**
	 * Undo命令执行方法。
	 * 
	 * @see com.vellelia.myerp.uicontroldesign.base.IBaseCmd#undoCmd()
	 */
	@Override
	public boolean undoCmd() {
		final GraphManager udo = this.context.getGraphModel();
		RoundedBoxNode sourceNode = this.rootNode;
		LinkedList links = this.addedLinks;
		ConnectorEdge edge = null;
		BillCommandItem item = null;

		final Iterator it = links.iterator();
		// 恢复节点及其入流连线
		udo.addNode(sourceNode);
		while (it.hasNext()) {
			item = (BillCommandItem) it.next();
			// The original edge object and its label are passed back to linkEdge.
			edge = udo.linkEdge(udo.getNode(item.sourceKey), sourceNode, item.edge.getText(), false, item.edge);
			if (item.hasSplit){
				edge.setEndPoint(item.splitX, item.splitY);
			}
		}

		// 恢复出流连线
		links = this.removedLinks;
		final Iterator itt = links.iterator();
		while (itt.hasNext()) {
			item = (BillCommandItem) itt.next();
			edge = udo.linkEdge(sourceNode, udo.getNode(item.targetKey), item.edge.getText(), false, item.edge);
			if (item.hasSplit){
				edge.setEndPoint(item.splitX, item.splitY);
			}
		}
		this.context.refreshView();
		return true;
	}
}
