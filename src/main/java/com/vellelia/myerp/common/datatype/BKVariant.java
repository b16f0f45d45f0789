/*
 * Untyped holder that adds nothing to BKObject beyond public constructors.
 */
package com.vellelia.myerp.common.datatype;

@Deprecated
public class BKVariant extends BKObject 
{

	private static final long serialVersionUID = 1L;

	public BKVariant()
    {
    	super();
    }
	
	public BKVariant(Object value)
    {
        super(value);
    }
}
