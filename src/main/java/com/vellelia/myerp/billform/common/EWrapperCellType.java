/*
 * Extends the grid column type codes with three built-in codes, 10000, 10001 and 10002. Each pairs
 * a column type with a fixed bill field type: row number, select and bill type. Any other value is
 * passed through to EGridColType as its own code. Methods map a code to its column type, field
 * type, name and caption, and build instances from a column/field type pair or from a name.
 */
package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EGridColType;

public class EWrapperCellType extends AbstractEnum {
	/**
	 * fromColumnTypes and fromName return these shared instances for built-ins, so built-ins can
	 * be compared by identity. Every other code gets a new instance on each call.
	 */
	public static final EWrapperCellType etRowNo = new EWrapperCellType(10000);

	public static final EWrapperCellType selectCellType = new EWrapperCellType(10001);

	public static final EWrapperCellType billTypeCellType = new EWrapperCellType(10002);

	private EWrapperCellType() {
	}

	private EWrapperCellType(int value_p) {
		set(value_p);
	}

	/**
	 * Built-ins map to their editor kind, for example 10000 to numeric edit. Other codes look up
	 * the EGridColType with the same code.
	 */
	public EGridColType getGridColType() {
		EGridColType ctype = null;
		switch (get()) {
		case 10000:
			ctype = EGridColType.eGCT_EDITNUMERIC;
			break;

		case 10001:
			ctype = EGridColType.eGCT_CHECKBOX;
			break;

		case 10002:
			ctype = EGridColType.eGCT_COMBOLIST;
			break;

		default:
			ctype = EGridColType.getObject(get());
		}

		return ctype;
	}

	public final boolean isBuiltIn() {
		boolean ret = false;
		switch (get()) {
		case 10000:
		case 10001:
		case 10002:
			ret = true;
			break;

		default:
			ret = false;
		}

		return ret;
	}

	public final boolean hasFixedFieldType() {
		return isBuiltIn();
	}

	public final boolean isFieldTypeFixed() {
		return isBuiltIn();
	}

	/**
	 * Only the built-ins carry a field type; every other code returns null.
	 */
	public EBillFieldType getFieldType() {
		EBillFieldType ftype = null;
		switch (get()) {
		case 10000:
			ftype = EBillFieldType.ebftRowNo;
			break;

		case 10001:
			ftype = EBillFieldType.ebftSelect;
			break;

		case 10002:
			ftype = EBillFieldType.ebftBillType;
			break;

		default:
			ftype = null;
		}

		return ftype;
	}

	public static EWrapperCellType fromTypes(EGridColType ctype, EBillFieldType ftype) {
		return fromColumnTypes(ctype, ftype);
	}

	public static EWrapperCellType fromColumnTypes(EGridColType ctype,
			EBillFieldType ftype) {
		EWrapperCellType ctype_p = null;

		// A built-in is chosen only when both the column type and the field type match. For
		// example, CHECKBOX with a non-select field type falls through and keeps the CHECKBOX
		// code.
		if ((ctype == EGridColType.eGCT_EDITNUMERIC)
				&& (ftype == EBillFieldType.ebftRowNo))
			ctype_p = etRowNo;
		else if ((ctype == EGridColType.eGCT_CHECKBOX)
				&& (ftype == EBillFieldType.ebftSelect))
			ctype_p = selectCellType;
		else if ((ctype == EGridColType.eGCT_COMBOLIST)
				&& (ftype == EBillFieldType.ebftBillType))
			ctype_p = billTypeCellType;
		else if (ctype == EGridColType.eGCT_COMBOEDIT)
			ctype_p = new EWrapperCellType(7);
		else {
			// ctype must be non-null when this branch is reached.
			ctype_p = new EWrapperCellType(ctype.get());
		}

		return ctype_p;
	}

	/**
	 * Returns null when the code is neither a built-in nor a known EGridColType.
	 */
	public String toString() {
		String ret = null;
		EGridColType etype = null;
		switch (get()) {
		case 10000:
			ret = "RowNo";
			break;

		case 10001:
			ret = "Select";
			break;

		case 10002:
			ret = "BillType";
			break;

		default:
			etype = EGridColType.getObject(get());
			if (etype != null) {
				ret = etype.toString();
			}
		}
		return ret;
	}

	public static EWrapperCellType fromName(String name_p) {
		EWrapperCellType ret = null;
		// name_p must be non-null. The built-in names match case-insensitively the strings
		// toString produces, so the two round-trip.
		if (name_p.equalsIgnoreCase("RowNo")) {
			ret = etRowNo;
		} else if (name_p.equalsIgnoreCase("Select")) {
			ret = selectCellType;
		} else if (name_p.equalsIgnoreCase("BillType")) {
			ret = billTypeCellType;
		} else if (name_p.equalsIgnoreCase("COMBOEDIT")) {
			ret = new EWrapperCellType(7);
		} else {
			// Any other name is parsed as a grid column type, and the parse must yield non-null.
			EGridColType gtype = EGridColType.parse(name_p);
			ret = new EWrapperCellType(gtype.get());
		}
		return ret;
	}

	/**
	 * Built-ins get fixed captions, meaning serial number field, select field and bill type. Any
	 * other code uses its column type's caption, or null if unknown.
	 */
	public final String getDisplayName() {
		String ret = null;
		EGridColType etype = null;
		switch (get()) {
		case 10000:
			ret = "序号字段";
			break;

		case 10001:
			ret = "选择字段";
			break;

		case 10002:
			ret = "单据类型";
			break;

		default:
			etype = EGridColType.getObject(get());
			if (etype != null) {
				ret = etype.toCaption();
			}
		}
		return ret;
	}
}
