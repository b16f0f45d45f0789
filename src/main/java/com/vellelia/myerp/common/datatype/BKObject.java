/*
 * Serializable base that holds one untyped value in the public refValue field, which subclasses
 * cast to their own types.
 */
package com.vellelia.myerp.common.datatype;

import java.io.Serializable;

@Deprecated
public abstract class BKObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Object refValue;

    protected BKObject(){}
    public BKObject(Object value){
        refValue = value;
    }

    /**
     * Package-private, so code outside this package sets the value through subclasses or through
     * refValue directly.
     */
    void setValue(Object value){
        refValue = value;
    }
    public Object getValue(){
        return refValue;
    }

    public String toString()
    {
        if(refValue != null)
        {
            return refValue.toString();
        }
        // A null value gives null rather than the text "null".
        return null;
    }
}
