/*
 * Resolves role participators by selecting the operator link column from the role bill's linked
 * table, filtered on the operator-in-role index column, for the given role IDs.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;

public class PI4Role extends DicParticipatorDecodeItem {

	@Override
	final protected String buildSql(MBillContext context) {
		return DicParticipatorDecodeItem.buildSelectSql(context,
				WorkFlowDics.ROLE, WorkFlowDics.OPERATOR_IN_ROLE,
				WorkFlowDics.OPERATOR_IN_ROLE_KEY, this);
	}

	@Override
	public String getDicKey() {
		return WorkFlowDics.ROLE;
	}

}
