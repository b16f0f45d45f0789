package com.vellelia.myerp.billmeta;

/**
 * Bill metadata shared by every bill: the template fields that each material extended property
 * field (EBillFieldType.ebftMtlExProp) is expanded into.
 */
public class BillGlobal {

	private static final BillMetaFieldCollection mtlExPropCollection = new BillMetaFieldCollection();

	public static BillMetaFieldCollection GetMtlExPropCollection() {
		return mtlExPropCollection;
	}
}
