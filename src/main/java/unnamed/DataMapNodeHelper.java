/*
 * Static helpers for a diagram editor: look up a bill's table metadata by key, fetch the first
 * mapping rule of a data-map node, and run a resize-bounds command over the selected flow nodes
 * with the primary selection as reference. The instance fields only hold the designer and node
 * passed to the constructor; the static methods take their inputs as arguments.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;
import com.vellelia.myerp.workflow.element.wfnode.WFDataMapNode;
import com.vellelia.myerp.workflow.property.object.DataMapItemCollection;
import com.vellelia.myerp.workflow.property.object.TDataMapItem;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 数据映射节点助手类
 */
public final class DataMapNodeHelper 
{
	WorkFlowDesigner context = null;
	DiagramElement      node = null;
	
	public DataMapNodeHelper(WorkFlowDesigner context, DiagramElement node){
		this.context = context;
		this.node    = node;
	}
	
	/**
	 * 获取数据配置系统的存在的某个表单的元数据
	 */
	static BillMetaTable findBillMetaTable(String key){
		return BillUIHelp.getBillMetaData().MetaTables.Item(key);
	}
	
	/**
	 * 获取数据映射节点的第一个规则
	 */
	static TDataMapItem getFirstDataMapItem(DiagramElement node){
		TDataMapItem item = null;
		BPMBaseNode baseNode = (BPMBaseNode)node;
		FlowNode flowNode = (FlowNode)baseNode.getInnerNode();
		if(flowNode != null){
			// 14 为数据映射节点类型
			if(flowNode.getSecondrayType() == 14){
				WFDataMapNode mapNode = (WFDataMapNode)flowNode;
				DataMapItemCollection dataMapItemCollection =  
					          (DataMapItemCollection)mapNode.getPropertyValue("dataMapCollection");
				// An empty rule collection also yields null, so callers get null both for a
				// non-data-map node and for a node without rules.
				if(dataMapItemCollection.getItemCount() > 0)
					item = dataMapItemCollection.getItem(0);
			}
		}		
		return item;
	}
	
	/**
	 * 当主选元素为流程节点且选中多个流程节点时，以主选节点为基准执行命令
	 */
	static void applyToSelectedFlowNodes(WorkFlowDesigner context, int commandType){
		GraphModel selection = context.graphPane.getModel();
		DiagramElement primary = selection.selection;
		// Primary type 0 marks flow nodes; nothing happens unless the primary selection is one.
		if(primary != null && primary.getPrimaryType() == 0){
			ArrayList items = selection.selected;
			if(items.size() > 1){
				FlowNode primaryNode = (FlowNode)primary;
				LinkedList nodes = new LinkedList();
				// Elements of any other primary type in the selection are skipped.
				for(DiagramElement element : (ArrayList<DiagramElement>)items){
					if(element.getPrimaryType() == 0)
						nodes.add((FlowNode)element);
				}
				// Checked again after filtering: one flow node selected together with non-flow
				// elements passes the first size test but leaves a single node, and no command is
				// issued.
				if(nodes.size() > 1)
					context.execCmd(new ResizeBoundsCmd(context.graphPane, nodes, primaryNode, commandType));
			}
		}
	}
}
