/*
 * Button handler that opens the designer's formula editor for the operator field, passing the item
 * model's meta table and fields and the current text of operatorFieldInput. The editor's formula
 * is written back to the input only when isAffirm is true. Any exception is shown in an error box
 * and does not propagate.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.EWorkFlowPerperty;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

final class ShowFormulaListener implements ActionListener
{
    private StatusRecordSettingDialog owner;

    ShowFormulaListener(final StatusRecordSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        try {
            final Window parent = DesignerUtil.getWindowOf(this.owner);
            final WorkFlowDesigner2 controller = this.owner.controller;
            controller.formulaEditor.show(parent, this.owner.itemModel.getMetaTable().Key, this.owner.itemModel.getMetaTable(), EWorkFlowPerperty.operatorField, this.owner.itemModel.getMetaFields(), this.owner.operatorFieldInput.getText());
            if (this.owner.controller.formulaEditor.isAffirm()) {
                this.owner.operatorFieldInput.setText(this.owner.controller.formulaEditor.getFormula());
            }
        }
        catch (Exception e) {
            App.showErrorBox(e);
        }
    }
}
