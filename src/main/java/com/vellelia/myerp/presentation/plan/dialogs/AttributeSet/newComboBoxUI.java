package com.vellelia.myerp.presentation.plan.dialogs.AttributeSet;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

import unnamed.ScrollableComboPopup;

/**
 * Windows combo box UI whose popup is a ScrollableComboPopup instead of the default.
 */
public class newComboBoxUI extends WindowsComboBoxUI{
    protected ComboPopup createPopup(){
        return new ScrollableComboPopup(comboBox);
    }
}
