/*
 * Tells whether a column name is in the fixed reserved list for bill tables or for dictionary
 * tables; other table types have no reserved columns.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

public final class ReservedColumns {
	private static String dictionaryColumns = "|Code|Name|ForeignName|NodeType|CorpID|Status|CreateByID|CreateTime|UpdateByID|UpdateTime|Notes|ForeignNotes";
	private static String billColumns = "|ID|HeadID|BillID|HCorpID|CorpID|BillType|HeadID2|Maker|Sequence|SequenceText|No|BillDate|Status|Mender|Checker|MakeDate|EditDate|CheckDate|";

	/**
	 * The lookup is StringUtil.instr on the list for the table type, with "|" as separator. A bill
	 * table checks billColumns and a dictionary table checks dictionaryColumns; any other type
	 * returns false without a lookup.
	 */
	public static boolean isReservedColumn(String columnName, EBillTableType tableType) {
		String separator = "|";
		if (tableType == EBillTableType.ebttBill) {
			return StringUtil.instr(billColumns, columnName, separator);
		}
		if (tableType == EBillTableType.ebttDictionary) {
			return StringUtil.instr(dictionaryColumns, columnName, separator);
		}
		return false;
	}
}
