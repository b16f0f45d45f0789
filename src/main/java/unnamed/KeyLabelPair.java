/*
 * Key and display label pair: toString shows the label, and equality compares only the key as
 * varchar, either against another pair's key or against a raw value.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;

public final class KeyLabelPair
{

	private String key;

	protected String label;

	public boolean checked;

	public String toString()
	{
		return this.label;
	}

	private KeyLabelPair(String key, String label, boolean isRefreshChecks)
	{
		this.key = key;
		this.label = label;
		this.checked = false;
	}

	public KeyLabelPair(String key, String label)
	{
		this(key, label, false);
	}

	public String getKey()
	{
		return key;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean equals(Object obj)
	{
		Object key2 = null;
		if (obj != null)
		{
			// Objects that are not pairs are compared directly with the key, so a pair can equal a
			// plain key value.
			key2 = obj instanceof KeyLabelPair ? ((KeyLabelPair) obj).key : obj;
		}
		return ValueEqualityUtil.valueEquals(key, key2, EBillFieldType.ebftVarchar);
	}
}
