/*
 * Formula function that writes fields of the current bill back into another table through
 * MapDataManager's field update SQL, and returns true, but only when the bill's meta key matches
 * args[0]. Arguments are: table name, pipe-separated source field keys, pipe-separated target
 * fields, the bill column field key, then optional conditions, delete flag and bill field name.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class FeedBackTableFormula implements IMidFunctionImpl {
	private FeedBackTableFormula(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String funcName, Object[] args) throws Throwable {
		String metaKey = VarUtil.toString(args[0]);
		BillDocument billDoc = context.getBillDoc();
		// The meta key is compared ignoring case; any other bill, or no bill, returns false and
		// touches no data.
		if ((billDoc != null) && metaKey.equalsIgnoreCase(context.getBillDoc().getMetaKey())) {
			String tableName = VarUtil.toString(args[1]);
			String[] sourceFields = StringUtil.split(VarUtil.toString(args[2]), "|");
			String[] targetFields = StringUtil.split(VarUtil.toString(args[3]), "|");
			// Source and target lists pair up by position, e.g. "a|b" with "x|y" writes a to x and
			// b to y; mismatched counts throw before any update runs.
			if (targetFields.length != sourceFields.length) {
				throw new Throwable("WFFeedBackTable反填公式源字段和目标字段数量不一致,请修正配置!");
			}
			String billColFieldKey = VarUtil.toString(args[4]);
			String conditionText = "";
			if (args.length > 5) {
				conditionText = VarUtil.toString(args[5]);
			}
			String[] conditions = StringUtil.split(conditionText, "|");
			// When the condition text doesn't split into one entry per source field, the whole
			// text is reused for every field, or "true" when it is blank; e.g. two fields with
			// "c>0" give {"c>0","c>0"}.
			if ((conditions == null) || (conditions.length != sourceFields.length)) {
				conditions = new String[sourceFields.length];
				for (int index = 0; index < conditions.length; index++) {
					if (StringUtil.isBlankOrNull(conditionText)) {
						conditions[index] = "true";
					} else {
						conditions[index] = conditionText;
					}
				}
			}
			boolean isDelete = false;
			if (args.length > 6) {
				isDelete = VarUtil.toBoolean(args[6]);
			}
			String billField = "billdtlid";
			if (args.length > 7) {
				billField = VarUtil.toString(args[7]);
			}
			BillDocument doc = context.getBillDoc();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			String[] sourceColumns = new String[sourceFields.length];
			// Translates each source field key into its database column name through the bill's
			// meta table.
			for (int fieldIndex = 0; fieldIndex < sourceColumns.length; fieldIndex++) {
				sourceColumns[fieldIndex] = metaTable.MetaFields.ItemNotNull(sourceFields[fieldIndex]).getDBColumnName();
			}
			BillMetaField metaField = metaTable.MetaFields.ItemNotNull(billColFieldKey);
			// The bill column field supplies both the database location and the column name used
			// by the update.
			MapDataManager.executeFieldUpdateSql(context, metaField.getDBLocation(), tableName, metaField.getDBColumnName(), sourceColumns, targetFields, conditions, isDelete, billField);
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	public FeedBackTableFormula(MidFunction function, byte b) {
		this(function);
	}
}
