/*
 * Describes one bill field by name, type, caption and hidden and read-only flags.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class FieldDescriptor2 {
	public FieldDescriptor2(String key)
	{
		name = key;
	}

	public FieldDescriptor2(String key, EBillFieldType type, Boolean hidden)
	{
		name = key;
		fieldType = type;
		// A null hidden argument throws NullPointerException when it is unboxed.
		this.hidden = hidden;
	}

	boolean hidden = false;
	boolean readOnly = false;
	public String caption = "";
	public String name = "";
	public EBillFieldType fieldType = null;
	/**
	 * True only when the field is neither hidden nor read-only.
	 */
	public final boolean isEditable()
	{
		boolean ok = !hidden;
		if (ok) {
			ok = !readOnly;
		}
		return ok;
	}
}
