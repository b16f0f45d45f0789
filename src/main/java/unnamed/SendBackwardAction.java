package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * An action that moves an object backward.
 */
final class SendBackwardAction extends GraphAction {

    /**
	 * Constructs a new action for sending an object backward.
	 * @param graph the graph on which the action must be performed
	 */
	SendBackwardAction( final DataMapNodeHelper pnlDecorator, final WorkFlowDesigner graph, final DiagramElement controller ) {
		super( graph, controller );
	}

    @Override
    public void actionPerformed(ActionEvent event) {
        GraphModel m = graph.graphPane.getModel();
        ArrayList v = m.overlapping;
        int elements = -1;
        int i = 0;
        for (i = 0; i < v.size(); i++) {
            DiagramElement element = (DiagramElement) v.get(i);
            if (element == this.controller) {
                elements = i - 1;
                break;
            }
        }
        if (elements >= 0 && v.size() > 0) {
            DiagramElement previousElement = (DiagramElement) v.get(elements);
            int minLayer = previousElement.getLayerIndex() - 1;
            if (minLayer == 0) {
                minLayer = -1;
            }
            m.selection.setLayerAt(minLayer);
            m.sortNodes();
            graph.setModify(true, true);
        }
        m.computeOverlap(controller);
    }
}
