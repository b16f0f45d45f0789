/*
 * Defines a bill field definition fixed to the money type, given only its name.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class MoneyField extends BillMetaFieldDef
{
	public MoneyField(String name)
	{
		super(name, EBillFieldType.ebftMoney);
	}
}
