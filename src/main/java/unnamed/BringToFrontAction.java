package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * An action that moves an object to the front.
 */
final class BringToFrontAction extends GraphAction {

    /**
	 * Constructs a new action for bringing an object to the front.
	 * @param graph the graph on which the action must be performed
	 */
	BringToFrontAction( final DataMapNodeHelper pnlDecorator, final WorkFlowDesigner graph, final DiagramElement controller ) {
		super( graph, controller );
	}

    @Override
    public void actionPerformed(ActionEvent event) {
        GraphModel m = graph.graphPane.getModel();
        ArrayList v = m.overlapping;
        DiagramElement controller = (DiagramElement) v.get(v.size() - 1);
        int maxLayer = controller.getLayerIndex();
        if (maxLayer + 1 == 0) {
            this.controller.setLayerAt(1);
        } else {
            this.controller.setLayerAt(maxLayer + 1);
        }
        m.sortNodes();
        graph.setModify(true, true);
        m.computeOverlap(this.controller);
    }
}
