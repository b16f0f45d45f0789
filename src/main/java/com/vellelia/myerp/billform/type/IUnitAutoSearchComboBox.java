/*
 * Declares a combo box that takes keyed items and can toggle editability.
 */
package com.vellelia.myerp.billform.type;

/**
 * UnitType选择控件
 * 
 */
public interface IUnitAutoSearchComboBox {


    void addItem(String key, String caption, String keyNoCondition);

    void setEditable(boolean editable);
}
