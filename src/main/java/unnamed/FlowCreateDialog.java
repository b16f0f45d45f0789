/*
 * Dialog for creating a workflow. It collects a code, a name and a group, with the groups taken
 * from the default WorkflowCache, and lays them out on a FormLayout grid. On confirm it copies the
 * trimmed inputs into the public code, name and groupId fields, which callers read after the
 * dialog closes. Validation errors appear in a message box and super.confirm is not called.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public final class FlowCreateDialog extends AbstractOkCancelDialog
{

    private JTextField codeField = null;
    private JTextField nameField = null;
    private JComboBox groupBox = null;
    public String code = null;
    public String name = null;
    public int groupId = 0;

    public FlowCreateDialog(){
        super("新增流程");

        JLabel codeLabel = new JLabel(App.t("标识"));
        this.codeField = new JTextField();

        JLabel nameLabel = new JLabel(App.t("名称"));
        this.nameField = new JTextField();

        JLabel groupLabel = new JLabel(App.t("分组"));
        this.groupBox = new JComboBox();
        // The groups are read once, when the dialog is built.
        ArrayList<BpmItem> _list_ = WorkflowCache.getDefaultInstance().getGroups();
        for(BpmItem _x_ : _list_){
            this.groupBox.addItem(_x_);
        }

        // CellConstraints use 1-based indices. The name field at (6, 2, 3, 1) covers columns 6 to
        // 8, which is 80+10+80 pixels, so it lines up with the OK button in column 6 and the
        // Cancel button in column 8.
        FormLayout _formlayout_ = new FormLayout(
                "fill:20px:none,fill:30px:none,fill:170px:none,fill:50px:none,fill:30px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow",
                "fill:20px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:40px:none,fill:20px:none,fill:0px:grow"
        );
        this.setLayout(_formlayout_);

        this.add(codeLabel, new CellConstraints(2, 2));
        this.add(this.codeField, new CellConstraints(3, 2));

        this.add(nameLabel, new CellConstraints(5, 2));
        this.add(this.nameField, new CellConstraints(6, 2, 3, 1));

        this.add(groupLabel, new CellConstraints(2, 4));
        this.add(this.groupBox, new CellConstraints(3, 4));

        this.add(this.okButton, new CellConstraints(6, 6));
        this.add(this.cancelButton, new CellConstraints(8, 6));

    }

    @Override
    public final void confirm(){
        this.code = this.codeField.getText().trim();
        this.name = this.nameField.getText().trim();
        Object _obj_ = this.groupBox.getSelectedItem();
        if(_obj_ != null){
            BpmItem listI_item = (BpmItem)_obj_;
            // groupId comes from the item's type field. When nothing is selected, groupId keeps
            // its previous value, which is 0 at first.
            this.groupId = listI_item.type;
        }

        // A null error means the code is valid. The blank-name message is added after any
        // identifier error, so an invalid code plus a blank name shows both messages together.
        String error = IdentifierValidator2.validateIdentifier(this.code);
        if(this.name == null || this.name.length() == 0){
            if(error == null){
                error = "";
            }
            error += "流程名称不能为空！";
        }
        if(error != null){
            // App.t gets the whole combined message as one string.
            JOptionPane.showMessageDialog(this, App.t(error), App.t("错误"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        super.confirm();
    }

    @Override
    public final int getDialogHeight(){
        return 170;
    }

    @Override
    public final int getDialogWidth(){
        return 500;
    }
}
