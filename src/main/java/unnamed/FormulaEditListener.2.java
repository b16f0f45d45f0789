package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

// 打开公式编辑器，确认后回填公式
final class FormulaEditListener implements ActionListener {
    
    private SaveFieldSettingsDialog dialog;

    FormulaEditListener(SaveFieldSettingsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            Window win = DesignerUtil.getWindowOf(this.dialog);
            BillDesignPanel2 form = this.dialog.formObject.document.getDesignPanel();
            // The editor starts from the current field text. Only a confirmed edit (isAffirm) is
            // written back, so cancelling leaves the field unchanged.
            this.dialog.formObject.cellButtons.show(win, form.getMetaTable().Key, form.getMetaTable(), EWorkFlowPerperty.statusField, form.getMetaFields(), this.dialog.fieldText.getText());
            if (this.dialog.formObject.cellButtons.isAffirm()) {
                this.dialog.fieldText.setText(this.dialog.formObject.cellButtons.getFormula());
            }
            
        } catch (IOException ex) {
            // An IOException from the editor is shown to the user instead of escaping the event
            // handler.
            App.showErrorBox(ex);
        }

    }
}
