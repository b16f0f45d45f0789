/*
 * Loads a DataMap workflow node into its DataMapNode model element. The base loader does all the
 * work, so only the id, key and caption are copied.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.DataMapNode;
import com.vellelia.myerp.workflow.model.node.DataMap;

public class DataMapNodeLoadImpl extends BaseNodeLoadImpl {
	private DataMap dataMap = null;
	private DataMapNode modelDataMap = null;

	public DataMapNodeLoadImpl(DataMap dataMap, DataMapNode modelDataMap) {
		super(dataMap, modelDataMap);
		this.dataMap = dataMap;
		this.modelDataMap = modelDataMap;
	}

	public void load() {
		super.load();
	}
}
