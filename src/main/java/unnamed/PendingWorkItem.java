/*
 * Extends WorkItem with a selection flag, display text, a comment that starts empty, and a
 * workflow node.
 */
package unnamed;

import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.model.node.Node;

final class PendingWorkItem extends WorkItem {
	boolean selected = false;
	String text;
	String comment = ""; // 批语
	Node node;
	
	PendingWorkItem(WorkflowChartFunction chartFunction) {
	}
}
