/*
 * Groups WorkflowItem entries under one profile key and name, keeping them in insertion order in a
 * list created on the first add.
 */
package com.vellelia.myerp.workflow.common;

import java.util.ArrayList;

public class WorkflowProfile {

	public String key = null;

	public String name = null;

	private ArrayList _arrWorkflowItem = null;

	public WorkflowProfile(String newKey, String newName) {
		key = newKey;
		name = newName;
	}

	@Override
	public String toString() {
		return name + "," + key;
	}

	public void addWorkflowItem(WorkflowItem item) {
		if (_arrWorkflowItem == null)
			_arrWorkflowItem = new ArrayList();
		_arrWorkflowItem.add(item);
	}

	public int getWorkflowItemCount() {
		if (_arrWorkflowItem != null)
			return _arrWorkflowItem.size();
		else
			return 0;
	}

	/**
	 * Throws NullPointerException before the first add, so check getWorkflowItemCount first.
	 */
	public WorkflowItem getItem(int index) {
		return (WorkflowItem)this._arrWorkflowItem.get(index);
	}
}
