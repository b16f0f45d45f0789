/*
 * Holds a property, the value to set it to and an extra object, as given to the constructor; the
 * command argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

/**
 * 操作属性的条目
 */
final class OptPropertyEntry2
{
	/** 要操作的属性 */
	EMetaOptProperty property = null;
	
	/** 要设置成的值 */
	Object value = null;
	
	Object extra = null;

	public OptPropertyEntry2(OptPropertyCmd cmd, EMetaOptProperty property2, Object value2, Object extra2)
	{
		this.property = property2;
		this.value = value2;
		this.extra = extra2;
	}
}
