/*
 * Resolves department participators to operator IDs by selecting the operator bill's ID column for
 * operators linked to the given departments.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;

public class PI4Department extends DicParticipatorDecodeItem {

	@Override
	final protected String buildSql(MBillContext context) {
		try {
			BillMetaData metaData = context.getBillMetaData();
			BillMetaLinkedTable metaLinkedTable = metaData.MetaTables.Item(
					WorkFlowDics.OPERATOR).getLinkedTable();
			// The ID column and the table holding it are read from the operator bill, so results
			// are operator IDs like those of the other items.
			BillMetaField idField = metaLinkedTable.getBillIDField();
			String sql = "select " + idField.DBColumnName + " from "
					+ this.getTableName(metaLinkedTable, idField.Key)
					+ " where ";

			// When the operator and person dictionaries are the same bill, the operator table
			// carries the organization column and is filtered directly. Otherwise a nested select
			// finds persons in the departments and matches operators through their person column,
			// as in "... where p in( select id from person where org in(3,8))".
			if (WorkFlowDics.OPERATOR.equals(WorkFlowDics.PERSON)) {
				sql += this.getColumnName(metaLinkedTable,
						WorkFlowDics.ORGANIZATION_IN_PERSON)
						+ " in(" + joinParticipatorIds(this) + ")";
			} else {
				BillMetaLinkedTable personLinkedTable = context.getBillMetaData().MetaTables
						.Item(WorkFlowDics.PERSON).getLinkedTable();
				BillMetaField personIdField = personLinkedTable.getBillIDField();
				sql += this.getColumnName(metaLinkedTable,
						WorkFlowDics.PERSON_IN_OPERATOR)
						+ " in( select "
						+ personIdField.DBColumnName
						+ " from "
						+ this.getTableName(personLinkedTable, personIdField.Key)
						+ " where "
						+ this.getColumnName(personLinkedTable,
								WorkFlowDics.ORGANIZATION_IN_PERSON) + " in("
						+ joinParticipatorIds(this) + "))";
			}

			return sql;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getDicKey() {
		return WorkFlowDics.ORGANIZATION;
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
