package unnamed;

import com.vellelia.myerp.billmeta.EBillTableType;

/**
 * Definition of a table node of the transfer design: key (name), caption (alias), table type,
 * granularity (description) and status (remark).
 */
final class BillTableInfo {
	String name;
	String alias;
	EBillTableType tableType;
	String description;
	String remark;

	BillTableInfo() {
	}
}
