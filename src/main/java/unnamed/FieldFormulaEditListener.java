package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

// 打开公式编辑器，确认后回填公式
final class FieldFormulaEditListener implements ActionListener {
    
    private SaveFieldSettingsDialog dialog;

    FieldFormulaEditListener(SaveFieldSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            Window win = DesignerUtil.getWindowOf(this.dialog);
            BillDesignPanel2 form = this.dialog.formObject.host.getFormDesignPane();
            // The editor starts from the current field text. Only a confirmed edit (isAffirm) is
            // written back, so cancelling leaves the field unchanged.
            this.dialog.formObject.formulaEditor.show(win, form.getMetaTable().Key, form.getMetaTable(), EWorkFlowPerperty.statusField, form.getMetaFields(), this.dialog.fieldText.getText());
            if (this.dialog.formObject.formulaEditor.isAffirm()) {
                this.dialog.fieldText.setText(this.dialog.formObject.formulaEditor.getFormula());
            }
            
        } catch (Exception ex) {
            // An IOException from the editor is shown to the user instead of escaping the event
            // handler.
            App.showErrorBox(ex);
        }

    }
}
