package com.vellelia.myerp.billform.diccombo;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class DicComboUI$DicBasicComboBoxUI2 extends BasicComboBoxUI {

    DicComboUI$DicBasicComboBoxUI2(DicComboUI ui) {
    }

    /**
     * Exposes BasicComboBoxUI's protected arrowButton; it stays null until the UI installs its
     * components.
     */
    public final JButton getArrowButton() {
        return arrowButton;

    }
}
