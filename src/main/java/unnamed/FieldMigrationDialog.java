/*
 * OK/Cancel dialog for a field's name and type. The constructor fills the text field and type list
 * from its arguments, and confirm copies the edited values into the public fields before handing
 * over to the base class.
 */
package unnamed;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class FieldMigrationDialog extends AbstractOkCancelDialog
{
    private JTextField nameField = null;
    private JComboBox typeBox = null;
    /**
     * Both stay null until confirm runs.
     */
    public String fieldName = null;
    public EBillFieldType fieldType = null;
    
    public FieldMigrationDialog(String name, EBillFieldType type)
    {
        super("迁移字段设置");
        
        JLabel nameLabel = new JLabel(App.translate("字段名称"));
        nameField = new JTextField();
        
        JLabel typeLabel = new JLabel(App.translate("字段类型"));
        typeBox = new JComboBox();
        
        // Only these five types are offered. A type outside the list keeps the first entry,
        // varchar, selected, while null leaves nothing selected, so confirm yields a null type.
        typeBox.addItem(EBillFieldType.ebftVarchar);
        typeBox.addItem(EBillFieldType.ebftInt);
        typeBox.addItem(EBillFieldType.ebftDecimal);
        typeBox.addItem(EBillFieldType.ebftDate);
        typeBox.addItem(EBillFieldType.ebftTimeStamp);
        
        // Nine columns and five rows. The third row and the last column take any extra space, so
        // the fields on row 2 and the buttons on row 4 keep fixed sizes. The type box spans
        // columns 6 to 8.
        FormLayout layout = new FormLayout(
                "fill:20px:none,fill:60px:none,fill:170px:none,fill:20px:none,fill:60px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow",
                "fill:20px:none,fill:20px:none,fill:20px:grow,fill:20px:none,fill:20px:none");
        setLayout(layout);
     
        this.add(nameLabel, new CellConstraints(2,2,1,1));
        this.add(nameField, new CellConstraints(3,2,1,1));
        this.add(typeLabel, new CellConstraints(5,2,1,1));
        this.add(typeBox, new CellConstraints(6,2,3,1));
        
        this.add(okButton, new CellConstraints(6,4,1,1));
        this.add(cancelButton, new CellConstraints(8,4,1,1));
        
        nameField.setText(name);
        typeBox.setSelectedItem(type);

    }
    
    /**
     * The values are read before super.confirm runs.
     */
    public final void confirm()
    {
        this.fieldName = this.nameField.getText();
        this.fieldType = (EBillFieldType)this.typeBox.getSelectedItem();
        
        super.confirm();
    }
    
    public final int getDialogWidth()
    {
        return 530;
    }
    
    public final int getDialogHeight()
    {
        return 200;
    }
    
    
}
