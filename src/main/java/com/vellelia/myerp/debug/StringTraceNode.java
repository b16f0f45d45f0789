/*
 * A trace node labelled by a plain string, pushed to mark where a job was entered; it offers no
 * stepping and no variables, and does nothing when selected.
 */
package com.vellelia.myerp.debug;

import java.util.HashMap;

import unnamed.DebugTraceNode;

public class StringTraceNode extends DebugTraceNode {
	private String text;
	/**
	 * Package-visible; holds the job's viewer, or whatever debug object was passed to
	 * DebugThreadManager.pushTrace.
	 */
	Object viewer;

	public StringTraceNode(DebugThread dt, String text, Object viewer, StackTraceElement[] stackTrace) {
		super(dt, stackTrace);
		this.text = text;
		this.viewer = viewer;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return false;
	}

	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOut() {
		return false;
	}

	@Override
	public boolean canDrop2Frame() {
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void select() {
	}

	@Override
	public void unSelect() {
	}

	@Override
	public HashMap getVariablesValues() {
		// Returns null rather than an empty map, so callers must handle null.
		return null;
	}
}
