/*
 * Bill field definition whose type is fixed to the time-stamp field type; only the key varies.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class TimeStampField extends BillMetaFieldDef {

	public TimeStampField(String key) {
		super(key, EBillFieldType.ebftTimeStamp);
	}

}
