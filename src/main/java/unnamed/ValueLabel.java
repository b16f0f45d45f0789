/*
 * Pairs a value with a display label and an extra object. toString returns the label, and equality
 * compares only the values, so two null values count as equal.
 */
package unnamed;

public final class ValueLabel
{

    public Object value = null;
    private String label = null;
    public Object extra = null;
   

    public ValueLabel(Object vl, String ll, Object le)
    {
        value = vl;
        label = ll;
        extra = le;
    }

    public final String toString()
    {
        return label;
    }

    public final boolean equals(Object object)
    {
		if(!(object instanceof ValueLabel)) return false;
    	ValueLabel vl = (ValueLabel)object;
		return value == null ? vl.value == null : value.equals(vl.value);
	}
    
}
