package unnamed;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An action that moves an object forward.
 */
final class BringForwardAction extends GraphAction {

    /**
	 * Constructs a new action for bringing an object forward.
	 * @param graph the graph on which the action must be performed
	 */
	BringForwardAction( final DataMapNodeHelper pnlDecorator, final WorkFlowDesigner graph, final DiagramElement controller ) {
		super( graph, controller );
	}

    @Override
    public void actionPerformed(ActionEvent event) {
        GraphModel m = graph.graphPane.getModel();
        ArrayList v = m.overlapping;
        DiagramElement element = null;
        Iterator it = v.iterator();
        while (it.hasNext()) {
            element = (DiagramElement) it.next();
            if (element == this.controller) {
                break;
            }
        }
        if (it.hasNext()) {
            element = (DiagramElement) it.next();
            int maxLayer = element.getLayerIndex() + 1;
            if (maxLayer == 0) {
                maxLayer = 1;
            }
            this.controller.setLayerAt(maxLayer);
            m.sortNodes();
            graph.setModify(true, true);
        }
        m.computeOverlap(this.controller);
    }
}
