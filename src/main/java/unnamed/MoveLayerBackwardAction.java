/*
 * Action that moves the controller element back one layer, starting from the layer of the first
 * entry in the model's overlapping list. It then re-sorts the nodes, marks the graph as modified
 * and recomputes the overlaps.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class MoveLayerBackwardAction extends GraphAction {
    MoveLayerBackwardAction(DataMapNodeHelper helper, WorkFlowDesigner controller, DiagramElement originNode) {
        super(controller, originNode);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        GraphModel core=graph.graphPane.getModel();
        int toml;
        // 下移后若落到第 0 层则改用 -1
        if ((toml = ((DiagramElement) core.overlapping.get(0)).getLayerIndex()) - 1 == 0) {
            controller.setLayerAt(-1);
        } else {
            // For example, layer 3 becomes 2; layer 1 would become 0 and therefore takes the
            // branch above.
            controller.setLayerAt(toml - 1);
        }

        core.sortNodes();
        graph.setModify(true, true);
        core.computeOverlap(controller);
    }
}
