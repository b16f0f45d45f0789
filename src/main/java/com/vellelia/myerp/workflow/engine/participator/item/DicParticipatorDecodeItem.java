/*
 * Decodes dictionary-backed participators by building a SQL select from bill metadata and reading
 * the first column of every result row as an integer ID. Subclasses supply buildSql; the
 * workflow-context decode simply delegates to the bill-context one.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Participator;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class DicParticipatorDecodeItem extends
		AbstractParticipatorDecodeItem {

	/**
	 * Joins the item's participator IDs with commas, so 12 and 15 become "12,15". At least one
	 * participator is needed because the trailing comma is cut with substring; groupByDicKey
	 * creates an item only while adding a participator.
	 */
	protected static String joinParticipatorIds(
			DicParticipatorDecodeItem item) {
		String participatorIds = "";
		Iterator it = item.participators.iterator();
		while (it.hasNext()) {
			Participator participator = (Participator) it.next();
			participatorIds += participator.getId() + ",";
		}
		return participatorIds.substring(0, participatorIds.length() - 1);
	}

	/**
	 * Selects the linkFieldKey column from the table holding that field, filtering on
	 * linkIndexFieldKey's column or, when that field is absent from the metadata, on the bill ID
	 * column, as in "select c from t where k in(12,15)".
	 */
	protected static String buildSelectSql(MBillContext context,
			String sourceBillKey, String linkFieldKey, String linkIndexFieldKey,
			DicParticipatorDecodeItem item) {
		try {
			BillMetaData metaData = context.getBillMetaData();
			BillMetaLinkedTable metaLinkedTable = metaData.MetaTables.Item(
					sourceBillKey).getLinkedTable();
			String fieldColumnName = getColumnName(metaLinkedTable, linkFieldKey);
			String tableName = getTableName(metaLinkedTable, linkFieldKey);
			BillMetaField linkIndexField = metaLinkedTable.MetaFields
					.Item(linkIndexFieldKey);
			String whereColumnName = linkIndexField != null ? linkIndexField.DBColumnName
					: metaLinkedTable.getBillIDField().DBColumnName;

			return "select " + fieldColumnName + " from " + tableName + " where "
					+ whereColumnName + " in(" + joinParticipatorIds(item) + ")";
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	protected static String getColumnName(BillMetaLinkedTable table, String key) {
		BillMetaField field = table.MetaFields.Item(key);
		return field.DBColumnName;
	}

	/**
	 * The field's DB location indexes PropItems to pick the physical table that stores the field.
	 */
	protected static String getTableName(BillMetaLinkedTable table, String key) {
		BillMetaField field = table.MetaFields.Item(key);
		int loc = field.getDBLocation();
		return table.PropItems.Item(loc).TableName;
	}

	@Override
	public ArrayList decode(MBillContext context) {
		try {
			String sql = this.buildSql(context);
			BKRowSet rowSet = context.getDBM().getResultSet(sql);
			ArrayList participatorIDs = new ArrayList();
			// An empty result set skips the cursor walk and returns an empty list.
			if (rowSet.bkSize() > 0) {
				rowSet.bkFirst();
				while (!rowSet.bkIsAfterLast()) {
					participatorIDs.add(rowSet.bkGetInt(1));
					rowSet.bkNext();
				}
			}
			rowSet.close();
			return participatorIDs;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	@Override
	public ArrayList decode(MWorkflowExecContext exeContext) {
		return decode(exeContext.getMidBillContext());
	}

	protected abstract String buildSql(MBillContext context);

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
