/*
 * Wraps an Object[] in the inherited refValue field and adds indexed access, resizing and joining
 * to text. Most accessors cast refValue to Object[], so a value of another type stored there makes
 * them throw ClassCastException.
 */
package com.vellelia.myerp.common.datatype;

import com.vellelia.myerp.common.BKStringBuffer;

@Deprecated
public class BKArray extends BKObject
{

	private static final long serialVersionUID = 1L;

	public BKArray(Object[] value)
    {
        super(value);
    }
    
    public BKArray()
    {
    	//do nothing;
    }
    
    public int length()
    {
    	// A null array counts as length 0, while the indexed getter and setter throw
    	// NullPointerException on it.
    	if(refValue == null)
    	{
    		return 0;
    	}
    	return ((Object[])refValue).length;
    }
    
    public void setSize(int size)
    {
    	// Replaces the array with a new one of that size filled with nulls; the earlier contents
    	// are dropped, not copied.
    	refValue = new Object[size];
    }
    
    public String toString()
    {
    	// Elements are joined with ';'. A null array gives null, not an empty string.
    	return getJoinString(";");
    }
    
    public Object[] getValue()
    {
    	return (Object[])refValue;
    }
    
    public Object getValue(int i)
    {
    	return getValue()[i];
    }
    
    public void setValue(int i, Object v)
    {
    	((Object[])refValue)[i] = v;
    }
    
    public void setValue(Object[] v)
    {
    	refValue = v;
    }
    
    public String getJoinString(String seperator)
    {
    	if(refValue != null)
    	{
	        BKStringBuffer msb = new BKStringBuffer();
	        Object[] values = (Object[])refValue;
            int len = values.length;
            for (int i=0;i<len;i++){
                if (i!=0) msb.append(seperator);
                // Null elements print as the text null. Example: {1, null, "a"} with "," gives
                // "1,null,a".
                msb.append(values[i]==null?"null":values[i].toString());
            }
            return msb.toString();
    	}
    	return null;
    }
}
