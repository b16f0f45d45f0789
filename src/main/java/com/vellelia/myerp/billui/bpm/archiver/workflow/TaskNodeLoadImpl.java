/*
 * Loads a Task workflow node into its TaskNode model element, and DecisionTaskNodeLoadImpl extends
 * it. Its load defers to the base loader for the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.TaskNode;
import com.vellelia.myerp.workflow.model.node.Task;

public class TaskNodeLoadImpl extends BaseNodeLoadImpl {
	private Task task = null;
	private TaskNode modelTask = null;

	public TaskNodeLoadImpl(Task task, TaskNode modelTask) {
		super(task, modelTask);
		this.task = task;
		this.modelTask = modelTask;
	}

	public void load() {
		super.load();
	}
}
