/*
 * Graph action that calls DataMapNodeHelper.applyToSelectedFlowNodes with this action's graph and
 * the value 1.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class SetMode1Action extends GraphAction {
    SetMode1Action(DataMapNodeHelper helper, WorkFlowDesigner controller, DiagramElement originNode) {
        super(controller, originNode);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 1);
    }
}
