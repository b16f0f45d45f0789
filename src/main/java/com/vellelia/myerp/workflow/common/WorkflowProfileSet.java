/*
 * Keeps profiles both in a list, in insertion order, for index access and in a
 * HashMapKeyIgnoreCase keyed by profile key for lookup; both are filled only by
 * addWorkflowProfile.
 */
package com.vellelia.myerp.workflow.common;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;

public class WorkflowProfileSet {

	private ArrayList _arrProfile = null;

	private HashMapKeyIgnoreCase _mapProfile = null;

	public WorkflowProfileSet() {
		_arrProfile = new ArrayList();
		_mapProfile = new HashMapKeyIgnoreCase();
	}

	public void addWorkflowProfile(WorkflowProfile profile) {
		// The list has no duplicate check, so adding two profiles with the same key counts both in
		// getWorkflowProfileCount.
		_arrProfile.add(profile);
		_mapProfile.put(profile.key, profile);
	}

	public boolean exists(String key) {
		return _mapProfile.containsKey(key);
	}

	public WorkflowProfile getWorkflowProfile(String key) {
		return (WorkflowProfile) _mapProfile.get(key);
	}

	public int getWorkflowProfileCount() {
		return _arrProfile.size();
	}

	public WorkflowProfile getWorkflowProfile(int index) {
		return (WorkflowProfile) _arrProfile.get(index);
	}
}
