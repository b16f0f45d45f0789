/*
 * Returns an empty string when the model passes. Otherwise it returns newline-terminated messages
 * joined in this order: one for each isolated node, then the missing-begin message, then the
 * missing-end message. Node types 1 and 9 are the Begin and End entries that WorkFlowDiagram
 * registers.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;

import java.util.Iterator;

/**
 * 普通工作流保存前验证：须包含开始节点与结束节点，且不能有孤立节点
 * */
public class WFCheckUtil {
	public static String checkBeforeSave(BaseModel model){
		String errorMes = "";
	    boolean haveBegin = false;
	    boolean haveEnd = false;
	    Iterator<?> it = model.getNodeArray().iterator();
	    for (BaseAbstractNode e = null; it.hasNext(); ) {
	      e = (BaseAbstractNode)it.next();
	      // Begin and end nodes skip the isolation test, so an unlinked begin node is never
	      // reported. For example, a model holding a single unlinked task node yields three
	      // messages: isolated node, no begin node and no end node.
	      if (e.getNodeType() == 1) {          
	        haveBegin = true;
	        continue;
	      }      
	      if (e.getNodeType() == 9) {
	        haveEnd = true;
	        continue;
	      }
	      if (e.getInputLinks().size() + e.getOutputLinks().size() == 0) {
	        errorMes = errorMes + "节点“" + e.getCaption() + "(" + e.getKey() + 
	          ")”为孤立节点。\n";
	      }
	    }
	    if (!haveBegin) {
	      errorMes = errorMes + "工作流缺少开始节点。\n";
	    }
	    if (!haveEnd) {
	      errorMes = errorMes + "工作流缺少结束节点。\n";
	    }
	    return errorMes;
	}
}
