/*
 * Finds, within one workflow's node list, the DataMap node that declares a given relation key.
 */
package com.vellelia.myerp.workflow.model.util;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.DataMapItem;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.DataMap;
import com.vellelia.myerp.workflow.model.node.Node;

import java.util.List;

public class WorkflowUtil {

	private WorkFlow workFlow = null;
	
	public WorkflowUtil(WorkFlow workFlow) {
		this.workFlow = workFlow;
	}

	/**
	 * Scans nodes in list order and returns the id of the first DataMap whose items contain a key
	 * equal to relationKey ignoring case, or -1 if none does; for example, item key "Amount"
	 * matches "amount".
	 */
	public int findNodeIDByRelationKey(String relationKey){
		List<Node> nodes = this.workFlow.getNodes();
		int nodeID = -1;
		for(Node node: nodes){
			if(node.getNodeType() == NodeType.DataMap){
				DataMap dataMap = (DataMap) node;
				List<DataMapItem> dataMapCollection = dataMap.getDataMapCollection();
				if(dataMapCollection == null){
					continue;
				}
				for(DataMapItem dataMapItem: dataMapCollection){
					String key = dataMapItem.getKey();
					if(key.equalsIgnoreCase(relationKey)){
						nodeID = dataMap.getId();
						break;
					}
				}
				// Stops the outer scan once the inner loop has found a match.
				if(nodeID != -1){
					break;
				}
			}
		}
		return nodeID;
	}
}
