/*
 * Builds, for each instance, a list of 22 EBillFieldType values in a fixed order, running from
 * item ID through multi-column.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

import java.util.LinkedList;
import java.util.List;

/**
 * 字段类型列表
 * 
 */
final class FieldTypeList {
	/**
	 * Raw public list, so callers can read or change it directly; its order is the order of the
	 * add calls below.
	 */
	public List fieldTypes;

	public FieldTypeList() {
		fieldTypes = (new LinkedList());
		fieldTypes.add(EBillFieldType.ebftItemID);
		fieldTypes.add(EBillFieldType.ebftItemProp);
		fieldTypes.add(EBillFieldType.ebftMtlExProp);
		fieldTypes.add(EBillFieldType.ebftPrice);
		fieldTypes.add(EBillFieldType.ebftAmount);
		fieldTypes.add(EBillFieldType.ebftMoney);
		fieldTypes.add(EBillFieldType.ebftVarchar);
		fieldTypes.add(EBillFieldType.ebftInt);
		fieldTypes.add(EBillFieldType.ebftDecimal);
		fieldTypes.add(EBillFieldType.ebftDate);
		fieldTypes.add(EBillFieldType.ebftTimeStamp);
		fieldTypes.add(EBillFieldType.ebftBool);
		fieldTypes.add(EBillFieldType.ebftStatus);
		fieldTypes.add(EBillFieldType.ebftAttachment);
		fieldTypes.add(EBillFieldType.ebftBillType);
		fieldTypes.add(EBillFieldType.ebftSelect);
		fieldTypes.add(EBillFieldType.ebftRowNo);
		fieldTypes.add(EBillFieldType.ebftMultiItemID);
		fieldTypes.add(EBillFieldType.ebftGTree);
		fieldTypes.add(EBillFieldType.ebftBillID);
		fieldTypes.add(EBillFieldType.ebftBillDtlID);
		fieldTypes.add(EBillFieldType.ebftMultiColumn);
	}
}
