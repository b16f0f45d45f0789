/*
 * Maps person participators to operator IDs by selecting the operator bill's ID column where the
 * operator's person link column holds one of the given person IDs.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;

public class PI4Employee extends DicParticipatorDecodeItem {

	@Override
	final protected String buildSql(MBillContext context) {
		try {
			BillMetaData metaData = context.getBillMetaData();
			BillMetaLinkedTable metaLinkedTable = metaData.MetaTables.Item(
					WorkFlowDics.OPERATOR).getLinkedTable();
			// The ID field's key is passed as the link field, so the selected column is the
			// operator ID itself and buildSelectSql finds its table.
			BillMetaField idField = metaLinkedTable.getBillIDField();

			return DicParticipatorDecodeItem.buildSelectSql(context,
					WorkFlowDics.OPERATOR, idField.Key,
					WorkFlowDics.PERSON_IN_OPERATOR, this);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getDicKey() {
		return WorkFlowDics.PERSON;
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
