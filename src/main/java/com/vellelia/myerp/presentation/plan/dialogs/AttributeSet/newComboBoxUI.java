/*
 * Combo box UI delegate that replaces the standard popup with a ScrollableComboPopup built on the
 * same combo box.
 */
package com.vellelia.myerp.presentation.plan.dialogs.AttributeSet;

import javax.swing.plaf.basic.BasicComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

import unnamed.ScrollableComboPopup;

public class newComboBoxUI extends BasicComboBoxUI{
    protected ComboPopup createPopup(){
        return new ScrollableComboPopup(comboBox);
    }
}
