package unnamed;

import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.NodeUI;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.ScalableUI;

/**
 * Holds a scale factor for one task node. It stays 0.0 until setScaleFactor is called.
 */
public final class TaskNodeScalable implements ScalableUI {
	public Task task;
	public float scaleFactor;
	public final NodeUI nodeUi;

	public TaskNodeScalable(NodeUI outer, Task task) {
		this.nodeUi = outer;
		this.task = task;
	}

	public final void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public final float getScaleFactor() {
		return this.scaleFactor;
	}
}
