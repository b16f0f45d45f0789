/*
 * Declares read access to a bill form's state for the web layer: a parameter collection, a JSON UI
 * model, the data model as raw bytes, several boolean display flags, and a clear operation.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ParaCollection;

import net.sf.json.JSONObject;

public interface IWebBillFormModelBean {
    public abstract ParaCollection getMbDicUIVariable();   
    
    public abstract JSONObject getUiModel();

    public abstract byte[] getDataModel();

    public abstract void clear();

    public abstract boolean isMbShowed();

    public abstract boolean isMbModal();

    public abstract boolean isMbShowInnerParent();

    public abstract boolean isCanShow();

    public abstract boolean isWillBeModalWin();

    public abstract boolean isUnloaded();
}
