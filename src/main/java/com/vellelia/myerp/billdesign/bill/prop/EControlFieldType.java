/*
 * Static lookup of which EBillFieldType values a control of each kind may be bound to, plus the
 * default field type for a new control. Each list is a public, mutable, raw ArrayList, filled by
 * the static block right after it when the class loads, so readers see the filled lists on first
 * access. getDefaultFieldType is a separate switch and does not consult the lists. Its picks still
 * fall inside the matching lists; for example, a date-time control gets ebftDate, which is in
 * dateFieldTypes.
 */
package com.vellelia.myerp.billdesign.bill.prop;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

import java.util.ArrayList;

/**
 * 控件可绑定字段类型
 */
public class EControlFieldType {
	/**
	 * 主键字段： {@link EBillFieldType#ebftVarchar}<br>
	 * {@link EBillFieldType#ebftBillID}<br>
	 * {@link EBillFieldType#ebftBillDtlID}<br>
	 */
	public static ArrayList keyFieldTypes = new ArrayList();
	static {
		// ebftBillID and ebftBillDtlID appear here and again in numberFieldTypes, so one field
		// type may belong to several lists.
		keyFieldTypes.add(EBillFieldType.ebftVarchar);
		keyFieldTypes.add(EBillFieldType.ebftBillID);
		keyFieldTypes.add(EBillFieldType.ebftBillDtlID);
	}

	public static ArrayList intSelectFieldTypes = new ArrayList();
	static {
		intSelectFieldTypes.add(EBillFieldType.ebftInt);
		intSelectFieldTypes.add(EBillFieldType.ebftSelect);
	}

	/**
	 * Like most lists below it, this holds only ebftVarchar. Each is its own ArrayList, so adding
	 * to one leaves the others unchanged.
	 */
	public static ArrayList textFieldTypes = new ArrayList();
	static {
		textFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList codeFieldTypes = new ArrayList();
	static {
		codeFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	/**
	 * Accepts four types: plain ebftInt and ebftVarchar as well as ebftStatus and ebftBillType.
	 */
	public static ArrayList statusFieldTypes = new ArrayList();
	static {
		statusFieldTypes.add(EBillFieldType.ebftInt);
		statusFieldTypes.add(EBillFieldType.ebftStatus);
		statusFieldTypes.add(EBillFieldType.ebftVarchar);
		statusFieldTypes.add(EBillFieldType.ebftBillType);
	}

	public static ArrayList dateFieldTypes = new ArrayList();
	static {
		dateFieldTypes.add(EBillFieldType.ebftDate);
		dateFieldTypes.add(EBillFieldType.ebftTimeStamp);
		dateFieldTypes.add(EBillFieldType.ebftDateInt);
	}

	public static ArrayList itemFieldTypes = new ArrayList();
	static {
		itemFieldTypes.add(EBillFieldType.ebftItemID);
		itemFieldTypes.add(EBillFieldType.ebftMultiItemID);
		itemFieldTypes.add(EBillFieldType.ebftDynamicItemID);
		itemFieldTypes.add(EBillFieldType.ebftCluster);
	}

	public static ArrayList nameFieldTypes = new ArrayList();
	static {
		nameFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	/**
	 * ebftCluster is in this list and in itemFieldTypes, so both lists accept a cluster field.
	 */
	public static ArrayList numberFieldTypes = new ArrayList();
	static {
		numberFieldTypes.add(EBillFieldType.ebftDecimal);
		numberFieldTypes.add(EBillFieldType.ebftInt);
		numberFieldTypes.add(EBillFieldType.ebftRowNo);
		numberFieldTypes.add(EBillFieldType.ebftBillID);
		numberFieldTypes.add(EBillFieldType.ebftBillDtlID);
		numberFieldTypes.add(EBillFieldType.ebftCluster);
	}

	public static ArrayList dictFieldTypes = new ArrayList();
	static {
		dictFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList treeFieldTypes = new ArrayList();
	static {
		treeFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList imageFieldTypes = new ArrayList();
	static {
		imageFieldTypes.add(EBillFieldType.ebftVarchar);
		imageFieldTypes.add(EBillFieldType.ebftImage);
	}

	/**
	 * No static block fills this list, nor clusterFieldTypes or RightModulesFieldType below. They
	 * start empty, so a membership check against them is false for every type until something adds
	 * to them.
	 */
	public static ArrayList gridFieldTypes = new ArrayList();

	public static ArrayList labelFieldTypes = new ArrayList();
	static {
		labelFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList intFieldTypes = new ArrayList();
	static {
		intFieldTypes.add(EBillFieldType.ebftInt);
	}

	public static ArrayList memoFieldTypes = new ArrayList();
	static {
		memoFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList clusterFieldTypes = new ArrayList();

	public static ArrayList RightModulesFieldType = new ArrayList();

	public static ArrayList buttonFieldTypes = new ArrayList();
	static {
		buttonFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList linkFieldTypes = new ArrayList();
	static {
		linkFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList BillContainerFieldType = new ArrayList();
	static {
		BillContainerFieldType.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList tabFieldTypes = new ArrayList();
	static {
		tabFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList formFieldTypes = new ArrayList();
	static {
		formFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList panelFieldTypes = new ArrayList();
	static {
		panelFieldTypes.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList gridColumnFieldTypes = new ArrayList();
	static {
		gridColumnFieldTypes.add(EBillFieldType.ebftVarchar);

	}

	public static ArrayList ModelDesignFieldType = new ArrayList();
	static {
		ModelDesignFieldType.add(EBillFieldType.ebftVarchar);
	}

	public static ArrayList CanvasFieldType = new ArrayList();
	static {
		CanvasFieldType.add(EBillFieldType.ebftVarchar);
	}

	/**
	 * Switches only on the control type's int value from get(), so a null controlType throws
	 * NullPointerException. Seventeen control types default to ebftVarchar and four to ebftInt.
	 * Date-time, numeric text box and dictionary controls get ebftDate, ebftDecimal and
	 * ebftItemID. For example, etConstCOMBOBOX returns ebftInt, which is listed in
	 * intSelectFieldTypes.
	 */
	public static EBillFieldType getDefaultFieldType(EControlType controlType) {
		EBillFieldType result = null;

		switch (controlType.get()) {
		case EControlType.etConstTEXTBOX:
		case EControlType.etConstBUTTON:
		case EControlType.etConstLABEL:
		case EControlType.etConstPICTUREBUTTON:
		case EControlType.etConstTEXTBTN:
		case EControlType.etConstCHECKLISTBOX:
		case EControlType.etConstPASSWORD:
		case EControlType.etConstPICTURE:
		case EControlType.etConstRIGHTMODULES:
		case EControlType.etConstCHART:
		case EControlType.etConstBILLCONTAINER:
		case EControlType.etConstMASKEDIT:
		case EControlType.etConstRICHTEXT:
		case EControlType.etConstJAVASOURCEEDITOR:
		case EControlType.etConstXMLEDITOR:
		case EControlType.etConstMAP:
		case EControlType.etConstMODELDESIGN:
			// The default for text-like and container-like controls is ebftVarchar, the type that
			// most lists above accept.
			result = EBillFieldType.ebftVarchar;
			break;

		case EControlType.etConstCHECKBOX:
		case EControlType.etConstRADIO:
		case EControlType.etConstCOMBOBOX:
		case EControlType.etConstLISTBOX:
			result = EBillFieldType.ebftInt;
			break;
		case EControlType.etConstNUMTEXTBOX:
			result = EBillFieldType.ebftDecimal;
			break;
		case EControlType.etConstDATETIME:
			result = EBillFieldType.ebftDate;
			break;
		case EControlType.etConstDICTIONARY:
			result = EBillFieldType.ebftItemID;
			break;
		// Any control type not named above leaves result null, so callers must handle a null
		// default.
		default:
			break;
		}

		return result;
	}
}
