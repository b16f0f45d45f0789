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
		// Arguments 0 to 4 are required. Nothing happens, and false is returned, unless args[0]
		// matches the current bill's meta key, ignoring case.
		String str = VarUtil.toString(args[0]);
		BillDocument billDoc = context.getBillDoc();
		if ((billDoc != null) && str.equalsIgnoreCase(context.getBillDoc().getMetaKey())) {
			String text;
			String text2 = VarUtil.toString(args[1]);
			String[] textArray = StringUtil.split(text = VarUtil.toString(args[2]), "|");
			String[] textArray2 = StringUtil.split(text = VarUtil.toString(args[3]), "|");
			// Source fields (args[2]) and targets (args[3]) are '|' lists that must pair up one to
			// one.
			if (textArray2.length != textArray.length) {
				throw new Throwable("WFFeedBackTable反填公式源字段和目标字段数量不一致,请修正配置!");
			}
			String text3 = VarUtil.toString(args[4]);
			String text4 = "";
			if (args.length > 5) {
				text4 = VarUtil.toString(args[5]);
			}
			String[] textArray3 = StringUtil.split(text4, "|");
			// args[5] gives one value per field. If its count differs, every field gets the whole
			// args[5] text, or "true" when it is blank. For example, "a|b" with three fields gives
			// "a|b" three times.
			if ((textArray3 == null) || (textArray3.length != textArray.length)) {
				textArray3 = new String[textArray.length];
				for (int index = 0; index < textArray3.length; index++) {
					if (StringUtil.isBlankOrNull(text4)) {
						textArray3[index] = "true";
					} else {
						textArray3[index] = text4;
					}
				}
			}
			boolean boolean2 = false;
			if (args.length > 6) {
				boolean2 = VarUtil.toBoolean(args[6]);
			}
			// Default used when args[7] is absent.
			String text6 = "billdtlid";
			if (args.length > 7) {
				text6 = VarUtil.toString(args[7]);
			}
			BillDocument doc2 = context.getBillDoc();
			BillMetaLinkedTable metaTable = doc2.getMetaTable();
			String[] strArray2 = new String[textArray.length];
			for (int index2 = 0; index2 < strArray2.length; index2++) {
				strArray2[index2] = metaTable.MetaFields.ItemNotNull(textArray[index2]).getDBColumnName();
			}
			// The update targets the table that holds the args[4] field.
			BillMetaField metaField = metaTable.MetaFields.ItemNotNull(text3);
			MapDataManager.executeFieldUpdateSql(context, metaField.getDBLocation(), text2, metaField.getDBColumnName(), strArray2, textArray2, textArray3, boolean2, text6);
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	public FeedBackTableFormula(MidFunction function, byte b) {
		this(function);
	}
}
