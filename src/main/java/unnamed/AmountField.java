/*
 * Defines a bill metadata field whose type is fixed to the amount field type.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class AmountField extends BillMetaFieldDef {
	public AmountField(String fieldKey) {
		super(fieldKey, EBillFieldType.ebftAmount);
	}
}
