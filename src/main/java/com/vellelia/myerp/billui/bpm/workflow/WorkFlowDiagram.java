/*
 * The palette of workflow node types, built once on the first getInstance call and shared after
 * that. Each of its fifteen rows pairs an integer id with a type name, a Chinese display caption
 * and the 24-size element icon that is fetched with that same id. Ids run from 1 (Begin) to 15
 * (SwimLine). WFCheckUtil relies on ids 1 and 9 to recognise begin and end nodes, so changing
 * those ids changes how saves are checked.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billform.classicgraph.DefaultElementFacade;
import com.vellelia.myerp.billform.classicgraph.diagram.BaseDiagram;

public class WorkFlowDiagram extends BaseDiagram {
	  private static WorkFlowDiagram INSTANCE;

	  private WorkFlowDiagram()
	  {
	    // Row format: id, type name, display caption, icon. The icon is requested with the row's
	    // own id, so a new row needs a matching element icon id.
	    this.vTypeEntry = 
	      new Object[][] { { Integer.valueOf(1), "Begin", "开始节点", 
	      DefaultElementFacade.getInstance().getElementIcon(1, 24) }, 
	      { Integer.valueOf(2), "Task", "任务节点", 
	      DefaultElementFacade.getInstance().getElementIcon(2, 24) }, 
	      { Integer.valueOf(3), "Decision", "选择节点", 
	      DefaultElementFacade.getInstance().getElementIcon(3, 24) }, 
	      { Integer.valueOf(4), "DecisionTask", "决策任务节点", 
	      DefaultElementFacade.getInstance().getElementIcon(4, 24) }, 
	      { Integer.valueOf(5), "Fork", "分支节点", 
	      DefaultElementFacade.getInstance().getElementIcon(5, 24) }, 
	      { Integer.valueOf(6), "Join", "合并节点", 
	      DefaultElementFacade.getInstance().getElementIcon(6, 24) }, 
	      { Integer.valueOf(7), "State", "状态节点", 
	      DefaultElementFacade.getInstance().getElementIcon(7, 24) }, 
	      { Integer.valueOf(8), "BranchEnd", "分支结束节点", 
	      DefaultElementFacade.getInstance().getElementIcon(8, 24) }, 
	      { Integer.valueOf(9), "End", "结束节点", 
	      DefaultElementFacade.getInstance().getElementIcon(9, 24) }, 
	      { Integer.valueOf(10), "VoteTask", "投票节点", 
	      DefaultElementFacade.getInstance().getElementIcon(10, 24) }, 
	      { Integer.valueOf(11), "Audit", "审批节点", 
	      DefaultElementFacade.getInstance().getElementIcon(11, 24) }, 
	      { Integer.valueOf(12), "Embbed", "嵌入节点", 
	      DefaultElementFacade.getInstance().getElementIcon(12, 24) }, 
	      { Integer.valueOf(13), "Sub", "子流程节点", 
	      DefaultElementFacade.getInstance().getElementIcon(13, 24) }, 
	      { Integer.valueOf(14), "DataMap", " 数据映射节点", 
	      DefaultElementFacade.getInstance().getElementIcon(14, 24) }, 
	      { Integer.valueOf(15), "SwimLine", "泳道", 
	      DefaultElementFacade.getInstance().getElementIcon(15, 24) } };
	  }  

	  /**
	   * Lazy creation. The first call builds the whole icon table, and later calls return the same
	   * instance.
	   */
	  public static WorkFlowDiagram getInstance() { if (INSTANCE == null) {
	      INSTANCE = new WorkFlowDiagram();
	    }
	    return INSTANCE;
	  }  
}
