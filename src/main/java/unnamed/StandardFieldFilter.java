/*
 * Tells whether a field key is one of the fixed standard columns of a bill table or a dictionary
 * table; any other table type gets false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

/**
 * 标识当前字段是否为单据和数据字典的标准字段
 */
public final class StandardFieldFilter {

	final private static String dictionaryFields = "|Code|Name|ForeignName|NodeType|CorpID|Status|CreateByID|CreateTime|UpdateByID|UpdateTime|Notes|ForeignNotes";

	final private static String billFields = "|ID|HeadID|BillID|HCorpID|CorpID|BillType|HeadID2|Maker|Sequence|SequenceText|No|BillDate|Status|Mender|Checker|MakeDate|EditDate|CheckDate|";

	/**
	 * Picks the pipe-separated list for the table type and looks the key up in it with
	 * StringUtil.instr, using "|" as the separator.
	 */
	public static boolean isStandardFieldOf(String fieldKey, EBillTableType tableType) {
		if (tableType == EBillTableType.ebttBill) {
			return StringUtil.instr(billFields, fieldKey, "|");
		} else if (tableType == EBillTableType.ebttDictionary) {
			return StringUtil.instr(dictionaryFields, fieldKey, "|");
		}

		return false;
	}
}
