/*
 * Action listener that lets the user edit the formula in one text field or text pane through a
 * formula editor and writes the result back into that same component.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * 公式回调事件处理
 */
final class ExpressionPickerAction implements ActionListener {
    private BillDesignPanel2 owner;
    private String fieldKey;
    private JTextField textField = null;
    private JTextPane textPane = null;
    private BillMetaUITab tab;
    private Window window;

    /**
     * Each constructor sets exactly one of textField and textPane; the other stays null.
     */
    public ExpressionPickerAction(BillDesignPanel2 owner, String fieldKey, JTextField txt, BillMetaUITab tab, Window window) {
        this.owner = owner;
        this.fieldKey = fieldKey;
        this.textField = txt;
        this.tab = tab;
        this.window = window;
    }

    public ExpressionPickerAction(BillDesignPanel2 owner, String fieldKey, JTextPane txt, BillMetaUITab tab, Window window) {
        this.owner = owner;
        this.fieldKey = fieldKey;
        this.textPane = txt;
        this.tab = tab;
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // With neither component set, the action does nothing.
        if (textField != null || textPane != null) { // 表达式
            try {
                BillUIHelp.getBillMetaData();
                String str = null;
                if (textField != null) {
                    str = textField.getText();
                } else {
                    str = textPane.getText();
                }
                IFormulaEdit2 formula = CommonImplements.getFormulaEdit2();
                // Opens the editor on the current text, with the epVisibleWhen property and the
                // owner's meta fields.
                formula.show(window, fieldKey, tab, EControlProperty.epVisibleWhen, owner.getMetaFields(), str);
                // If the editor was not confirmed, str still holds the original text, so the write
                // below leaves the component unchanged.
                if (formula.isAffirm()) {
                    str = formula.getFormula();
                }
                if (textField != null) {
                    textField.setText(str);
                } else {
                    textPane.setText(str);
                }
            } catch (Throwable err) {
                // Any failure is only printed; if it happens before the write-back, the text stays
                // as it was.
                err.printStackTrace();
            }
        }
    }

}
