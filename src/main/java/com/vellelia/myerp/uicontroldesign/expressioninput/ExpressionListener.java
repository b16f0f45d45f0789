/*
 * Adds to expression change callbacks a sub-expression content change and a selection change by
 * index.
 */
package com.vellelia.myerp.uicontroldesign.expressioninput;

public interface ExpressionListener extends ExpressionChangeListener
{
    public void subExpressionChanged(String content);
    
    public void selectChanged(int index);
}
