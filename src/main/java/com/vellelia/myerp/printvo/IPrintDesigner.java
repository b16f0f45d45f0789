/*
 * Lets toolbars and dialogs reach the designer host: its design pane and table, binding info, both
 * toolbars, a lock flag with setter and getter, and the save, save-as, close, resize and redraw
 * actions.
 */
package com.vellelia.myerp.printvo;

public abstract interface IPrintDesigner {

    public abstract PrintDesignPane getDesignPane();

    public abstract Object getParentWnd();
    
    public abstract void fireResize();
    
    public abstract IPrintDataBindingInfo getBindingInfo();
    

    public abstract JToolBarTableManage getToolBarTableManage();

    public abstract JToolBarFormat getToolBarFormat();
    
    public abstract void setToolBarLock(boolean lock);

    /**
     * save and saveAs report their outcome as a boolean.
     */
    public abstract boolean save();
    
    public abstract PrintTable getTable();
    
    public abstract boolean saveAs(String fileName);
    
    public abstract void close();
    
    public abstract void redrawPane();
    
    public abstract boolean getToolBarLock(); 
}
