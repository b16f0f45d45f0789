/*
 * Decodes participators of a named workflow dictionary; the dictionary's metadata entry supplies
 * the link and index fields that buildSelectSql turns into a query.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowDicCollection;
import com.vellelia.myerp.billmeta.BillMetaWorkflowDicItem;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class PI4Dic extends DicParticipatorDecodeItem {
	/**
	 * Serves both as the metadata lookup key and as the grouping key returned by getDicKey.
	 */
	private String	dicKey	= null;

	public PI4Dic(String key) {
		this.dicKey = key;
	}

	@Override
	final protected String buildSql(MBillContext context) {
		try {
			BillMetaData metaData = context.getBillMetaData();
			BillMetaWorkflowDicCollection dicCollection = metaData
					.getWorkflowSetting().DicCollection;
			BillMetaWorkflowDicItem dicItem = dicCollection.Item(this.dicKey);
			// A dictionary without a workflow link entry cannot be queried, so decoding fails with
			// BKError instead of building a query.
			if (dicItem == null) {
				throw new BKError("字典" + this.dicKey + "缺少与参与者的关联！");
			}

			return DicParticipatorDecodeItem.buildSelectSql(context, this.dicKey,
					dicItem.getLinkFieldKey(), dicItem.getLinkIndexFieldKey(), this);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getDicKey() {
		return this.dicKey;
	}

	// 不经包装地重新抛出受检异常
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
