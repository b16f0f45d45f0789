/*
 * Base class that keeps the new and dirty markers as two independent bits of one private int.
 * Setting or clearing one bit leaves the other untouched.
 */
package com.vellelia.myerp.workflow.common;

public abstract class AbstractNodeData {
	
	public static final int BIT_NEW = 0x1 ;
	public static final int BIT_DIRTY = 0X2 ;
	
    private int _bitFlag = 0;
	
	public void setDirty(boolean _fromDB)
    {
        if (_fromDB)
        {
            this._bitFlag |= BIT_DIRTY;
        }
        else
        {
            // Clears the bit by ANDing with the inverted mask; for example, flag 3 (new and dirty)
            // becomes 1 (new only).
            this._bitFlag &= ~BIT_DIRTY;
        }
    }
	
	public boolean isDirty(){
		if((this._bitFlag & BIT_DIRTY) != 0){
			return true;
		}else{
			return false;
		}
	}	
	
	public void setNew(boolean _fromDB)
    {
        if (_fromDB)
        {
            this._bitFlag |= BIT_NEW;
        }
        else
        {
            this._bitFlag &= ~BIT_NEW;
        }
    }
	
	public boolean isNew(){
		if((this._bitFlag & BIT_NEW) != 0){
			return true;
		}else{
			return false;
		}
	}
    
    
}
