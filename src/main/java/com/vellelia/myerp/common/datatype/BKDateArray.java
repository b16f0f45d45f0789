/*
 * Array wrapper for Date elements that adds per-element formatting with a default yyyy-MM-dd
 * pattern.
 */
package com.vellelia.myerp.common.datatype;

import com.vellelia.myerp.common.DateUtil;

import java.util.Date;

@Deprecated
public class BKDateArray extends BKArray 
{

	private static final long serialVersionUID = 1L;

	public BKDateArray()
    {
    	//do nothing;
    }
	
	public BKDateArray(Date[] value)
    {
        super(value);
    }
    
    public void setValue(Date[] value)
    {
    	// Stores the Date[] itself. getValue casts back to Date[], which fails if refValue was set
    	// to a plain Object[] through the inherited setter.
    	refValue = value;
    }
	
	@Override
	public Date[] getValue()
	{
		return (Date[])refValue;
	}
	
    public Date getValue(int i)
    {
    	return getValue()[i];
    }

    public String getStringValue(int i)
    {
    	return getStringValue(i, "yyyy-MM-dd");
    }
    
    public String getStringValue(int i, String dateStyle)
    {
        // A null element formats as an empty string; a null array throws NullPointerException.
        Date value = getValue(i);
        if (value == null) {
            return "";
        }
        return DateUtil.format(value, dateStyle);
    }
}
