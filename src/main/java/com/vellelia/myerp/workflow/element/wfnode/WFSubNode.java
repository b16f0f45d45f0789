/*
 * Embedded-flow node with type number 13 that adds task-like settings: a start caption, node bill,
 * action, triggers, participators and bill info collection. The base and embedded constructors run
 * first, so this table follows their sub-workflow key and sync flag.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

public class WFSubNode extends WFEmbbedNode {

	public WFSubNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "StartCaption", "\u542f\u52a8\u6d41\u7a0b" },
				{ "nodeBill", new TNodeBill() },
				{ "action", "" },
				{ "customUIOpt", "" },
				{ "postCreateWorkItemTrigger", "" },
				{ "postFinishWorkItemTrigger", "" },
				{ "preCondition", "" },
				{ "enableWhen", "ReadOnly()" },
				{ "mobileTask", false },
				{ "participatorCollection", new ParticipatorCollection() },
				{ "desc4WorkItem", "" },
				{ "buttonIcon", "" }, 
				// 工作项实例化触发事件属性
				{ "SubInstanceTrigger", "" }, 
				// 调用子流程的单据管理信息元素
				{ "billInfoCollection", new WFBillInfoCollection() } };
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 13;
	}
}
