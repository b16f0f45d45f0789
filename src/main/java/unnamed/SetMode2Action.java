/*
 * Graph action that calls DataMapNodeHelper.applyToSelectedFlowNodes with this action's graph and
 * the value 2.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class SetMode2Action extends GraphAction {
    SetMode2Action(DataMapNodeHelper helper, WorkFlowDesigner controller, DiagramElement originNode) {
        super(controller, originNode);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        DataMapNodeHelper.applyToSelectedFlowNodes(this.graph, 2);
    }
}
