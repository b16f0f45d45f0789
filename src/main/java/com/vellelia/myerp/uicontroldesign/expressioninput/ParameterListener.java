/*
 * Notified when the parameters change and when the selected parameter index changes.
 */
package com.vellelia.myerp.uicontroldesign.expressioninput;

public interface ParameterListener
{
    public void parameterChanged();
    public void parameterSelectChanged(int index);
}
