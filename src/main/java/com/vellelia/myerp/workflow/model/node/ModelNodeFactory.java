/*
 * Maps workflow XML tag names to node classes: isNode tells whether a tag names a known node, and
 * createElement builds an empty instance for it. Both hold the same seventeen names, so adding a
 * node type means updating the set and the if chain together.
 */
package com.vellelia.myerp.workflow.model.node;

import java.util.HashSet;

public class ModelNodeFactory {

	static public final HashSet setTagName = new HashSet();
	static public boolean initialized = false;

	static public boolean isNode(String tagName) {
		// The set is filled lazily on the first call, and the flag keeps later calls from adding
		// the names again.
		if (!initialized) {
			setTagName.add("Audit");
			setTagName.add("Begin");
			setTagName.add("BillBinding");
			setTagName.add("BranchEnd");
			setTagName.add("DataMap");
			setTagName.add("Decision");
			setTagName.add("DecisionTask");
			setTagName.add("Embbed");
			setTagName.add("End");
			setTagName.add("Event");
			setTagName.add("Fork");
			setTagName.add("Join");
			setTagName.add("State");
			setTagName.add("Sub");
			setTagName.add("Task");
			setTagName.add("Variant");
			setTagName.add("VoteTask");
			initialized = true;
		}
		return setTagName.contains(tagName);
	}

	/**
	 * Matching is exact and case-sensitive. A null or unrecognized tag falls through every branch
	 * and returns null, so callers must check the result.
	 */
	static public Node createElement(String tagName) {
		Node e = null;
		if ("Audit".equals(tagName)) {
			e = new Audit();
		} else if ("Begin".equals(tagName)) {
			e = new Begin();
		} else if ("BillBinding".equals(tagName)) {
			e = new BillBinding();
		} else if ("BranchEnd".equals(tagName)) {
			e = new BranchEnd();
		} else if ("DataMap".equals(tagName)) {
			e = new DataMap();
		} else if ("Decision".equals(tagName)) {
			e = new Decision();
		} else if ("DecisionTask".equals(tagName)) {
			e = new DecisionTask();
		} else if ("Embbed".equals(tagName)) {
			e = new Embbed();
		} else if ("End".equals(tagName)) {
			e = new End();
		} else if ("Event".equals(tagName)) {
			e = new Event();
		} else if ("Fork".equals(tagName)) {
			e = new Fork();
		} else if ("Join".equals(tagName)) {
			e = new Join();
		} else if ("State".equals(tagName)) {
			e = new State();
		} else if ("Sub".equals(tagName)) {
			e = new Sub();
		} else if ("Task".equals(tagName)) {
			e = new Task();
		} else if ("Variant".equals(tagName)) {
			e = new Variant();
		} else if ("VoteTask".equals(tagName)) {
			e = new VoteTask();
		}
		return e;
	}
}
