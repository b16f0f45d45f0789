/*
 * Adds to IFormulaEdit a show method that opens the editor over a window, given a title, property
 * key, property, current value and caption.
 */
package com.vellelia.myerp.uicontroldesign.expressioninput;

import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.awt.Window;

public interface IFormulaEdit2 extends IFormulaEdit
{
    void show(Window frame, String title, KeyPairObject propKey, EProperty property, Object propertyValue, String caption);
}
