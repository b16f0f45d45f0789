/*
 * Voting task node with type number 10, built on the base node rather than the task node. It
 * therefore lists its own participators, vote condition settings, triggers, time-outs, chart
 * attribute and judge condition. The vote condition type defaults to NUMBER with an empty
 * condition.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.model.enums.ConditionType;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TChartAttribute;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;

public class WFVoteTaskNode extends WFBaseNode {
	public WFVoteTaskNode(IElementClientSite clientSite) {
		super(clientSite);
		// As in the task node, each instance gets fresh collection objects.
		Object[][] matrix = { 
				{ "participatorCollection", new ParticipatorCollection() }, // 参与者集合
				{ "voteConditionType", ConditionType.NUMBER }, // 条件类型
				{ "voteCondition", "" }, // 条件
				{ "voteParticipaterCondition", "" }, // 成员使用部门的
				{ "desc4WorkItem", "" }, 
				{ "action", "" },
				{ "postCreateWorkItemTrigger", "" },
				{ "postFinishWorkItemTrigger", "" },
				{ "resultInfoTable", "" },
				{ "mobileTask", false },
				{ "timeOutCollection", new ArrayList<>() }, 
				{ "assistanceAction", "" }, 
				{ "buttonIcon", "" }, 
				{ "nodeChartAttribute", new TChartAttribute() },
				{ "judge", new TJudgeCondition() }, 
				{ "billInfoCollection", new WFBillInfoCollection() } };
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 10;
	}
	
	/**
	 * Like the task node, it asks for the sub-operation button.
	 */
	@Override
	public boolean isNeedSubOptButton() {
		return true;
	}

}
