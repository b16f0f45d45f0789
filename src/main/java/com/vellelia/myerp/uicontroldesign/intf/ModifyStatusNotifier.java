/*
 * Sets the modified state, with a second flag saying whether to notify.
 */
package com.vellelia.myerp.uicontroldesign.intf;

public interface ModifyStatusNotifier
{
    public void setModify(boolean isModify, boolean isNotify);
}
