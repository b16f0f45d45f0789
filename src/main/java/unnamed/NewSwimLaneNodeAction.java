/*
 * Swim lane action that asks the graph for a new lane of the same size, placed from the current
 * lane's position and its secondary type.
 */
package unnamed;

import com.vellelia.myerp.workflow.element.commonnode.BaseSwimLineNode;

import java.awt.event.ActionEvent;

/**
 * 泳道新增节点。按泳道类型在当前泳道的右侧或下方新建一个同样大小的泳道节点。
 */
final class NewSwimLaneNodeAction extends GraphAction {
    NewSwimLaneNodeAction(DataMapNodeHelper helper, WorkFlowDesigner controller, DiagramElement originNode) {
        super(controller, originNode);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The controller must be a BaseSwimLineNode, otherwise this cast throws.
        BaseSwimLineNode coreNode = (BaseSwimLineNode)this.controller;
        // Worked example: a lane at x=100 with width 200 gets its new lane at x=300, with the same
        // y, width and height; any type other than 0x10 or 0xf creates nothing.
        if (coreNode.getSecondrayType() == 0x10) {
            // 右侧插入泳道
            graph.fireNewNode(coreNode.getX() + coreNode.getWidth(),
                    coreNode.getY(),
                    coreNode.getWidth(),
                    coreNode.getHeight(), 0x10);
        } else if (coreNode.getSecondrayType() == 0xf) {
            // 下方插入泳道
            graph.fireNewNode(coreNode.getX(),
                    coreNode.getY() + coreNode.getHeight(),
                    coreNode.getWidth(),
                    coreNode.getHeight(),
                    0xf);
        }
    }
}
