package unnamed;

import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.model.enums.NodeBillType;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Property editor for the bill a workflow node is bound to: the load type, the bill key and the
 * source (the new-bill operation, or the formula giving the bill ID). It edits a deep clone, so
 * Cancel leaves the property's original value untouched.
 */
public final class NodeBillSettingDialog extends PropertyEditorBase
{
	private TNodeBill nodeBill;
	private JComboBox typeCombo;
	private JComboBox billKeyCombo;
	private JTextArea sourceArea;
	private boolean modified;

    public NodeBillSettingDialog(Window owner, Dialog.ModalityType modalityType)
    {
        super(owner, modalityType);
        this.modified = false;
        this.typeCombo = new JComboBox(NodeBillType.values());
        this.billKeyCombo = new JComboBox();
        // Any key may be typed in; the list offers the bills of the meta data.
        this.billKeyCombo.setEditable(true);
        BillMetaTableCollection tables = BillExpressionDialogs.getBillMetaData().MetaTables;
        for (int i = 0; i < tables.Count(); ++i) {
            this.billKeyCombo.addItem(tables.Item(i).Key);
        }
        this.sourceArea = new JTextArea();
        this.sourceArea.setLineWrap(true);
        this.setLayout(new FormLayout("5px,fill:60px,5px,fill:0px:grow,fill:70px,2px,fill:70px,5px", "5px,20px,5px,20px,5px,20px,fill:0px:grow,5px,20px,5px"));
        CellConstraints constraints = new CellConstraints(1, 1, 1, 1);
        this.add(new JLabel("加载类型"), constraints.xywh(2, 2, 1, 1));
        this.add(this.typeCombo, constraints.xywh(4, 2, 4, 1));
        this.add(new JLabel("单据"), constraints.xywh(2, 4, 1, 1));
        this.add(this.billKeyCombo, constraints.xywh(4, 4, 4, 1));
        this.add(new JLabel("来源"), constraints.xywh(2, 6, 1, 1));
        this.add(new JScrollPane(this.sourceArea), constraints.xywh(2, 7, 6, 1));
        this.add(this.okButton, constraints.xywh(5, 9, 1, 1));
        this.add(this.cancelButton, constraints.xywh(7, 9, 1, 1));
        this.setTitle(App.translate("节点绑定单据"));
    }

    @Override
    public final void cancelButtonActionPerformed(ActionEvent e) {
        super.cancelButtonActionPerformed(e);
        this.setVisible(false);
    }

    @Override
    public final void okButtonActionPerformed(ActionEvent e) {
        // All three values go onto the clone, which getValue then returns.
        this.nodeBill.setNodeBillType((NodeBillType) this.typeCombo.getSelectedItem());
        Object key = this.billKeyCombo.getSelectedItem();
        this.nodeBill.setNodeBillKey(key == null ? "" : key.toString().trim());
        this.nodeBill.setNodeBillSrc(this.sourceArea.getText());
        this.modified = true;
        super.okButtonActionPerformed(e);
        this.setVisible(false);
    }

    @Override
    public final void setContext(final GraphModel model, final DiagramElement element, final PropertyHolder holder, final Property property) {
        super.setContext(model, element, holder, property);
        // A missing value starts from an empty binding of type None.
        this.nodeBill = property.value == null ? new TNodeBill() : ((TNodeBill) property.value).getDeepClone();
        this.typeCombo.setSelectedItem(this.nodeBill.getNodeBillType());
        this.billKeyCombo.setSelectedItem(this.nodeBill.getNodeBillKey());
        this.sourceArea.setText(this.nodeBill.getNodeBillSrc());
    }

    @Override
    public final Object getValue() {
        return this.nodeBill;
    }

    /**
     * True only after OK has been pressed.
     */
    @Override
	public final boolean isModifiy() {
        return this.modified;
    }

}
