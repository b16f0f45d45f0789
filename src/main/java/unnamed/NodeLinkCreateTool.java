/*
 * Creates a new flow node at a given position together with a link from a source node, as a
 * GraphCommand subclass. createRecord builds the link through LinkCreateFactory, using the graph's
 * current link type between source and target. createTarget builds the node, positions it, gives
 * it an ID and adds it to the model before refreshing the view.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IGraphClientSite;
import com.vellelia.myerp.workflow.element.LinkCreateFactory;
import com.vellelia.myerp.workflow.element.NodeCreateFactory;

/**
 * 点线创建工具
 */
public final class NodeLinkCreateTool extends GraphCommand {

    /**
     * @param graphContext 上下文对象
     * @param graph        容器
     * @param start        线启动点节点
     * @param end          线结束点节点
     * @param x            位置X
     * @param y            位置Y
     * @param nodeType     节点类型
     */
    public NodeLinkCreateTool(IGraphClientSite graphContext, GraphScrollPane graph, FlowNode start, FlowNode end, int x, int y,
                              int nodeType) {
        super(graphContext, graph, start, end, x, y, nodeType);
    }

    @Override
    protected final AbstractLinkElement createRecord() {
// 通过线类型工厂建立线
        return LinkCreateFactory.getLinkByType(graph.getGraph().getClientSite(), graph.getGraph().getLinkType(), source, target);
    }

    @Override
    protected final FlowNode createTarget() {
// 未指定节点类型时取源节点的次类型
        if (this.targetPort == -1) {
            this.targetPort = source.getSecondrayType();
        }
// 通过节点类型创建节点
        FlowNode node = NodeCreateFactory.getNodeByType(graph.getGraph().getClientSite(), targetPort, site.applyNewNodeName(targetPort),
                site.applyNewCaption(0, this.targetPort));
// 获取GRAPH容器模型
        GraphModel model = graph.getModel();
// 以指定位置为中心设置节点位置与大小
        model.setBounds(node, this.sourceIndex - (FlowNode.DEFAULT_WIDTH >> 1), this.targetIndex - (FlowNode.DEFAULT_HEIGHT >> 1),
                FlowNode.DEFAULT_WIDTH, FlowNode.DEFAULT_HEIGHT);
// 申请新的节点ID
        node.setID(this.site.applyNewID());
// 加入面板容器
        model.addNode(node);

        graph.refresh();
// 返回新建节点对象
        return node;
    }
}
